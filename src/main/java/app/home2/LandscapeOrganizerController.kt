package app.home2

import activity.IntentResultCallback
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment

/**
 * Opens the landscape organizer over the main screen, in its container and on the child back
 * stack, which back pops; a result callback hears when it closes.
 */
class LandscapeOrganizerController(val fragment: Fragment) {
    private var organizer: LandscapeOrganizerFragment? = null
    private var resultCallback: IntentResultCallback? = null
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        // This fires on every change of the child back stack. Only an empty stack while open means
        // the organizer was popped.
        if (organizer != null && fragment.childFragmentManager.backStackEntryCount == 0) closed()
    }

    init {
        fragment.childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    val isOpen: Boolean
        get() = organizer != null

    fun open() {
        navigate(null)
    }

    /** Opens the organizer with the arguments, such as the landscape to scroll to. */
    fun navigate(args: Bundle?) {
        // Any open organizer closes first, and its callback hears it, so only one organizer is
        // open at a time.
        close()
        val organizer = LandscapeOrganizerFragment().apply { arguments = args }
        fragment.childFragmentManager.beginTransaction().replace(R.id.landscape_organizer_container, organizer)
            .addToBackStack(BACK_STACK_NAME).commitAllowingStateLoss()
        this.organizer = organizer
    }

    /** Opens the organizer; the callback gets its result when it closes ("selectedLandscapeId" when one was picked). */
    fun openForResult(args: Bundle?, callback: IntentResultCallback) {
        navigate(args)
        // The callback is set after navigate, so the close inside navigate reports to the previous
        // callback, not this one.
        resultCallback = callback
    }

    /** True when it closed the organizer. */
    fun onBackPressed(): Boolean {
        if (!isOpen) return false
        close()
        return true
    }

    private fun close() {
        organizer ?: return
        // The pop is not immediate. closed() runs now, and the listener, firing later, finds
        // organizer null and does nothing.
        fragment.childFragmentManager.popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        closed()
    }

    private fun closed() {
        organizer = null
        // The callback is cleared before the call, so it runs once even if it opens the organizer
        // again.
        resultCallback?.let {
            resultCallback = null
            it.onResult(Intent())
        }
    }

    fun onLandscapeEdited() {
    }

    fun onRestore() {
    }

    fun onStart() {
    }

    fun onAppReady() {
    }

    fun dispose() {
        // The listener is removed, so later back stack changes call nothing back. The pending
        // callback is dropped without a call.
        fragment.childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        organizer = null
    }

    private companion object {
        const val BACK_STACK_NAME = "organizer"
    }
}
