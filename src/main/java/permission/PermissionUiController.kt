package permission

import androidx.fragment.app.Fragment
import ui.PermissionCallback

/**
 * Asks for permissions for the fragment and hands each answer to its callback, by request code.
 */
class PermissionUiController(private val fragment: Fragment) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[requestCode] = callback
        fragment.requestPermissions(permissions, requestCode)
    }

    fun isOwnRequestCode(requestCode: Int): Boolean = requestCode in callbacks

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callbacks.remove(requestCode)?.onResult(grantResults)
    }

    fun dispose() {
        callbacks.clear()
    }
}
