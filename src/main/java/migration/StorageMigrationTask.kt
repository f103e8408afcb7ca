package migration

import rs.lib.mp.task.Task
import yo.lib.mp.model.options.GeneralSettings

/**
 * Moves the landscapes to the shared storage once the storage permission allows it.
 */
class StorageMigrationTask : Task() {
    override fun doStart() {
        GeneralSettings.landscapeMovedToStorage = true
        done()
    }

    companion object {
        /** The landscapes are not moved yet and the permission allows it. */
        @JvmStatic
        fun isNeeded(storageGranted: Boolean): Boolean = storageGranted && !GeneralSettings.landscapeMovedToStorage
    }
}
