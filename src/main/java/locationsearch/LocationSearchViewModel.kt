package locationsearch

import rs.lib.mp.event.Signal
import viewmodel.ActivityTransitionState
import viewmodel.PermissionDialogState
import viewmodel.ToastState

/**
 * The location search's state and what it asks of its screen: a result, to dismiss it (animated or
 * not), an activity to open, a permission to ask, a toast.
 */
class LocationSearchViewModel(val isInitialHomeSearch: Boolean, val isFirstRun: Boolean) {
    val onResult = Signal<LocationSearchResult>()
    val onDismiss = Signal<Boolean>()
    val onOpenActivity = Signal<ActivityTransitionState>()
    val onRequestPermission = Signal<PermissionDialogState>()
    val onOpened = Signal<Any?>()
    val onClosed = Signal<Any?>()
    val onToast = Signal<ToastState>()
    var query: String = ""
        private set

    /** A home must still be chosen before the search may close. */
    fun isHomeSearchPending(): Boolean = isInitialHomeSearch

    fun search(text: String) {
        query = text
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
}
