package storage

import android.content.Context
import java.io.File

object StoragePaths {
    /** The app's own folder on the shared storage. */
    @JvmStatic
    fun getDataDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
