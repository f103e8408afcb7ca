package locationsearch

import core.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locale.Settings
import rs.lib.mp.event.Signal
import viewmodel.ActivityTransitionState
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The location search's state and what it asks of its screen: results, a picked location, to
 * dismiss it (animated or not), an activity to open (9 a location's properties, 12 the location
 * settings, 13 voice search), a permission to ask, a toast.
 */
class LocationSearchViewModel(val isInitialHomeSearch: Boolean, val isFirstRun: Boolean) {
    val onResult = Signal<LocationSearchResult>()
    val onResults = Signal<List<LocationInfo>>()
    val onDismiss = Signal<Boolean>()
    val onOpenActivity = Signal<ActivityTransitionState>()
    val onRequestPermission = Signal<PermissionDialogState>()
    val onOpened = Signal<Any?>()
    val onClosed = Signal<Any?>()
    val onToast = Signal<ToastState>()
    var query: String = ""
        private set
    var results: List<LocationInfo> = emptyList()
        private set
    private var picked = false

    /** A home must still be chosen before the search may close. */
    fun isHomeSearchPending(): Boolean = isInitialHomeSearch && !picked

    /** Asks the server for the locations that match the text; onResults tells them. */
    fun search(text: String) {
        query = text
        // Blank text clears the results at once without sending a request.
        if (text.isBlank()) {
            showResults(emptyList())
            return
        }
        Clock.getScope().launch {
            val found = try {
                // The blocking request runs on the IO dispatcher, off the scope's own thread.
                withContext(Dispatchers.IO) { LocationSearchClient.search(text) }
            } catch (e: Exception) {
                // A failed request only shows a toast; the results shown before stay on screen.
                onToast.dispatch(ToastState(Settings.get("Error"), 0))
                return@launch
            }
            // A slower, older request must not overwrite the results for newer text.
            if (query == text) showResults(found)
        }
    }

    private fun showResults(found: List<LocationInfo>) {
        results = found
        onResults.dispatch(found)
    }

    fun onVoiceSearchResult(text: String) {
        search(text)
    }

    /** The locations changed in their settings: the search reads them again. */
    fun refresh() {
        search(query)
    }

    /** The properties screen of a location returned [locationId]. */
    fun onLocationPropertiesResult(locationId: String?) {
        refresh()
    }

    /** The location becomes known to the app and is the search's result; the search closes. */
    fun pick(info: LocationInfo) {
        // Only unknown locations are added, so a stored entry is never replaced.
        if (LocationInfoCollection.getOrNull(info.id) == null) LocationInfoCollection.put(info)
        // In the initial home search the pick is both the new home and the initial home.
        finish(LocationSearchResult(info.id, false, isInitialHomeSearch, isInitialHomeSearch))
    }

    /** The device's own location, found by geolocation. */
    fun pickHere() {
        // There is no id, because the place comes from geolocation; this is never the initial
        // home, even in the home search.
        finish(LocationSearchResult(null, true, isInitialHomeSearch, false))
    }

    private fun finish(result: LocationSearchResult) {
        // Set before dispatching, so listeners already see the home search as no longer pending.
        picked = true
        onResult.dispatch(result)
        onDismiss.dispatch(true)
    }

    fun openProperties(info: LocationInfo) {
        onOpenActivity.dispatch(ActivityTransitionState(9, mapOf("locationId" to info.id)))
    }

    fun openLocationSettings() {
        onOpenActivity.dispatch(ActivityTransitionState(12, null))
    }

    fun openVoiceSearch() {
        onOpenActivity.dispatch(ActivityTransitionState(13, null))
    }
}
