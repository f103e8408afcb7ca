package files

import android.content.Context
import android.os.Environment
import storage.StoragePaths
import java.io.File

/**
 * The folders of the user's landscapes: 0 the app's own folder, 1 the shared folder that older
 * Android versions let the app write to.
 */
class StorageDirectory(private val context: Context) {
    /**
     * Every type other than 1, not only 0, gives the app's own folder.
     */
    fun getPath(type: Int): String = when (type) {
        1 -> File(Environment.getExternalStorageDirectory(), "landscapes").path
        else -> File(StoragePaths.getDataDir(context), "landscapes").path
    }

    /**
     * listFiles also returns null for a plain file or on an I/O error.
     */
    companion object {
        /** The files of the folder; none when it does not exist. */
        @JvmStatic
        fun listFiles(dir: File): List<File> = dir.listFiles()?.toList() ?: emptyList()
    }
}
