package storage

import ui.PermissionType

/**
 * What the user answered for the storage: granted, or denied until the app asks again.
 */
object StorageAccessProvider {
    class Access {
        private var denied = false

        fun isGranted(): Boolean = StoragePermissions.isGranted(PermissionType.STORAGE)

        fun isDenied(): Boolean = denied

        fun setDenied(denied: Boolean) {
            this.denied = denied
        }

        /** The app may ask again. */
        fun reset() {
            denied = false
        }
    }

    private val access = Access()

    @JvmStatic
    fun getAccess(): Access = access
}
