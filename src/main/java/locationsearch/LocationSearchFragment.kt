/*
 * Builds the location search screen in code and forwards the user's typing and taps to a view
 * model, which does the searching and decides what happens next. The view model is created lazily
 * from the fragment's arguments, its results signal refills the list, and the list's positions
 * index the view model's results. The fragment's start and stop are reported through the view
 * model's open and close signals.
 */
package locationsearch

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import locale.Settings
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.location.LocationInfo

/**
 * The location search over the main screen: a text box, "here", voice search and the results; a
 * tap picks a result, a long tap opens its properties. Its view model tells what the user does.
 */
class LocationSearchFragment : Fragment() {
    /** Back while a home must still be chosen: the screen starts the search again. */
    val onClose = Signal<Any?>()
    /**
     * Created on first use from the arguments that newInstance set; missing arguments read both
     * flags as false.
     */
    val viewModel: LocationSearchViewModel by lazy {
        val args = arguments ?: Bundle.EMPTY
        LocationSearchViewModel(args.getBoolean(ARG_INITIAL_HOME), args.getBoolean(ARG_FIRST_RUN))
    }
    /**
     * Kept so onDestroyView removes the exact listener this view added; otherwise the signal would
     * still hold the destroyed list.
     */
    private var resultsListener: EventListener<List<LocationInfo>>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val box = EditText(context).apply { hint = Settings.get("Search") }
        val here = Button(context).apply { text = Settings.get("Here") }
        val voice = Button(context).apply { text = Settings.get("Voice") }
        val list = ListView(context)
        box.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit starts a search; blank text clears the results, and the view model drops
            // answers to text that has since changed.
            override fun afterTextChanged(s: Editable) = viewModel.search(s.toString())
        })
        here.setOnClickListener {
            val locations = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // With location services off, the user is sent to the system's location settings
            // instead of picking the device's position.
            if (locations.isLocationEnabled) viewModel.pickHere() else viewModel.openLocationSettings()
        }
        voice.setOnClickListener { viewModel.openVoiceSearch() }
        // Positions match viewModel.results because the view model stores that list before
        // dispatching it to the listener that builds this adapter.
        list.setOnItemClickListener { _, _, position, _ -> viewModel.pick(viewModel.results[position]) }
        // Returning true consumes the long tap, so no ordinary tap follows it.
        list.setOnItemLongClickListener { _, _, position, _ -> viewModel.openProperties(viewModel.results[position]); true }
        val listener = EventListener<List<LocationInfo>> { found ->
            list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, found.map { it.serverInfo.name ?: it.id })
        }
        resultsListener = listener
        viewModel.onResults.add(listener)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFAFAFA.toInt())
            addView(box)
            addView(LinearLayout(context).apply { addView(here); addView(voice) })
            addView(list)
        }
    }

    override fun onDestroyView() {
        resultsListener?.let { viewModel.onResults.remove(it) }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onOpened.dispatch(null)
    }

    override fun onStop() {
        viewModel.onClosed.dispatch(null)
        super.onStop()
    }

    /** Back closes the search; while a home must still be chosen, the screen starts it again. */
    fun onBackPressed(): Boolean {
        // Back is always consumed. While a home is pending, onClose lets the screen restart the
        // search; otherwise the view model is asked to dismiss with true.
        if (viewModel.isHomeSearchPending()) onClose.dispatch(null) else viewModel.onDismiss.dispatch(true)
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
