package permission

import app.home2.MainFragment
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal
import storage.StorageAccessProvider
import storage.StoragePermissions
import ui.ActivityResultController
import ui.PermissionCallback
import ui.PermissionReason
import ui.PermissionType

/**
 * Asks for the storage permission for a reason, and tells by onFinish whether it was given.
 */
class StoragePermissionFlow(private val fragment: Fragment, private val resultController: ActivityResultController) {
    enum class Result { OK, DENIED }

    val onFinish = Signal<Any?>()
    var reason: PermissionReason? = null
        private set

    fun start(reason: PermissionReason) {
        this.reason = reason
        if (StoragePermissions.isGranted(PermissionType.STORAGE)) {
            onFinish.dispatch(Result.OK)
            return
        }
        (fragment as MainFragment).requestStoragePermission(object : PermissionCallback {
            override fun onResult(grantResults: IntArray) = onRequestPermissionsResult(grantResults)
        })
    }

    /** The answer to the request: granted results go on as OK, others as DENIED. */
    fun onRequestPermissionsResult(grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults[0] == 0
        if (!granted) StorageAccessProvider.getAccess().setDenied(true)
        onFinish.dispatch(if (granted) Result.OK else Result.DENIED)
    }

}
