package yo.host.ui.landscape

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import locale.Settings

/**
 * The landscape organizer over the main screen: it shows what it was given.
 */
class LandscapeOrganizerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            val args = arguments
            val lines = args?.keySet()?.sorted()?.map { "$it: ${args.get(it)}" } ?: emptyList()
            text = (listOf(Settings.get("Landscapes")) + lines).joinToString("\n")
            setBackgroundColor(0xFFFAFAFA.toInt())
            setTextColor(0xFF202020.toInt())
            setPadding(32, 32, 32, 32)
        }
}
