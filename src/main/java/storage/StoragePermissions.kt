package storage

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import platform.AppContextProvider
import ui.PermissionType

/**
 * The storage permission, which landscape files on the shared storage need before Android 10 (SDK
 * 29) moved apps to scoped storage.
 */
object StoragePermissions {
    @JvmStatic
    fun isRequired(): Boolean = Build.VERSION.SDK_INT < 29

    @JvmStatic
    fun isGranted(type: PermissionType): Boolean = !isRequired() ||
        AppContextProvider.get().context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}
