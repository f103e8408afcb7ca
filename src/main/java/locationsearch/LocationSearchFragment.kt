package locationsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal

/** The location search over the main screen; its view model tells what the user does. */
class LocationSearchFragment : Fragment() {
    val onClose = Signal<Any?>()
    val viewModel: LocationSearchViewModel by lazy {
        val args = arguments ?: Bundle.EMPTY
        LocationSearchViewModel(args.getBoolean(ARG_INITIAL_HOME), args.getBoolean(ARG_FIRST_RUN))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context)
    }

    override fun onStart() {
        super.onStart()
        viewModel.onOpened.dispatch(null)
    }

    override fun onStop() {
        viewModel.onClosed.dispatch(null)
        super.onStop()
    }

    /** Back closes the search, unless a home must still be chosen. */
    fun onBackPressed(): Boolean {
        if (!viewModel.isHomeSearchPending()) viewModel.onDismiss.dispatch(true)
        return true
    }

    companion object {
        private const val ARG_INITIAL_HOME = "initialHome"
        private const val ARG_FIRST_RUN = "firstRun"

        fun newInstance(isInitialHomeSearch: Boolean, isFirstRun: Boolean): LocationSearchFragment {
            val fragment = LocationSearchFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_INITIAL_HOME, isInitialHomeSearch)
                putBoolean(ARG_FIRST_RUN, isFirstRun)
            }
            return fragment
        }

        /** The location id that the location properties screen returns. */
        fun readResult(extras: Bundle): String? = extras.getString("locationId")
    }
}
