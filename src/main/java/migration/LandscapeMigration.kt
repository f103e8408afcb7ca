package migration

import files.StorageDirectory
import platform.AppContextProvider
import yo.lib.mp.model.options.GeneralSettings
import java.io.File

/** Moves the user's landscapes from the shared folder to the app's own folder. */
class LandscapeMigration {
    fun start() {
        val directory = StorageDirectory(AppContextProvider.get().context)
        val target = File(directory.getPath(0))
        target.mkdirs()
        for (file in StorageDirectory.listFiles(File(directory.getPath(1)))) {
            if (file.isFile && file.copyTo(File(target, file.name), true).exists()) file.delete()
        }
        GeneralSettings.landscapeMovedToStorage = true
    }
}
