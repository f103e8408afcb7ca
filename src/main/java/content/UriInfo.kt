package content

/**
 * What a content URI holds, as its provider tells: its file name and type, and whether the
 * provider is on the device (local) or a documents provider.
 */
class UriInfo(val displayName: String?, val mimeType: String?, private val local: Boolean, private val document: Boolean) {
    fun isLocal(): Boolean = local

    fun isDocument(): Boolean = document

    /** A landscape file, by its ".yla" name. */
    fun isLandscape(): Boolean = displayName?.endsWith(".yla", ignoreCase = true) == true

    /**
     * A null type is not an image. Any "image/" subtype matches.
     */
    fun isImage(): Boolean = mimeType?.startsWith("image/") == true
}
