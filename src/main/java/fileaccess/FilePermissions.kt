package fileaccess

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import storage.StoragePermissions
import ui.PermissionType

/**
 * Any scheme other than file, including content and a null scheme, needs no storage permission.
 */
object FilePermissions {
    /** A file URI can be read once the storage permission is there; content URIs always. */
    @JvmStatic
    fun hasReadAccess(activity: Activity, uri: Uri): Boolean =
        uri.scheme != ContentResolver.SCHEME_FILE || StoragePermissions.isGranted(PermissionType.STORAGE)
}
