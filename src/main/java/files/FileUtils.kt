package files

import java.io.File

/**
 * A failure partway through may leave some files deleted and others still in place.
 */
object FileUtils {
    /** Deletes the directory and all in it; true when it is gone. */
    @JvmStatic
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
