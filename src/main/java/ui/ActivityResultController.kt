package ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Starts activities for a result and hands each result on: to the listener of its request code,
 * or, for an activity started by launch(), to onResult.
 */
class ActivityResultController {
    /** A result, with the arguments its receiver gave (args[0]: whether it came live). */
    class Result(val requestCode: Int, val resultCode: Int, val intent: Intent?, val args: Array<Any?>) {
        val data: Intent? get() = intent
        val isOk: Boolean get() = resultCode == Activity.RESULT_OK
    }

    val onResult = Signal<Any?>()
    private val listeners = HashMap<Int, EventListener<Any?>>()

    fun addListener(requestCode: Int, listener: EventListener<Any?>) {
        listeners[requestCode] = listener
    }

    fun launch(fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, LAUNCH_REQUEST_CODE)
    }

    fun launchForResult(requestCode: Int, fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, requestCode)
    }

    /** True when a listener took the result. */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any?>): Boolean {
        val result = Result(requestCode, resultCode, data, args)
        if (requestCode == LAUNCH_REQUEST_CODE) {
            onResult.dispatch(result)
            return true
        }
        val listener = listeners[requestCode] ?: return false
        listener.onEvent(result)
        return true
    }

    fun dispose() {
        listeners.clear()
    }

    private companion object {
        const val LAUNCH_REQUEST_CODE = 1000
    }
}
