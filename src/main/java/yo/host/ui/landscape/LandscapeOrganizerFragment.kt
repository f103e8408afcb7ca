package yo.host.ui.landscape

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import locale.Settings
import yo.skyeraser.activity.SkyEraserActivity

/**
 * The landscape organizer over the main screen: it shows what it was given.
 */
class LandscapeOrganizerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            val args = arguments
            // Keys are sorted so the same arguments always give the same text; without arguments
            // only the title shows.
            val lines = args?.keySet()?.sorted()?.map { "$it: ${args.get(it)}" } ?: emptyList()
            text = (listOf(Settings.get("Landscapes")) + lines).joinToString("\n")
            setBackgroundColor(0xFFFAFAFA.toInt())
            setTextColor(0xFF202020.toInt())
            // The padding is in pixels, not dp, so it looks smaller on dense screens.
            setPadding(32, 32, 32, 32)
        }

    companion object {
        /** Opens the photo landscape editor on [uri] for a result to [fragment]. */
        fun openEditor(fragment: Fragment, uri: Uri, requestCode: Int, args: Bundle) {
            val intent = Intent(fragment.requireContext(), SkyEraserActivity::class.java).setData(uri).putExtras(args)
            // The result comes back to the fragment's onActivityResult with requestCode.
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
