/*
 * Builds a UriInfo for a URI string from the answers of the app's content resolver and package
 * manager: the display name, the type, whether a provider on the device serves it and whether it
 * is a document URI.
 */
package content

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import platform.AppContextProvider

object UriInfoFactory {
    /** Asks the URI's provider what it holds; null when no provider answers for it. */
    @JvmStatic
    fun create(uriString: String): UriInfo? {
        val uri = Uri.parse(uriString)
        val context = AppContextProvider.get().context
        val resolver = context.contentResolver
        // A null cursor, an empty result and a null name all return null before anything else is
        // asked.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: return null
        // Local only for a content URI whose authority resolves to a provider installed on the
        // device; getType may give null.
        val local = uri.scheme == ContentResolver.SCHEME_CONTENT &&
            context.packageManager.resolveContentProvider(uri.authority ?: "", 0) != null
        return UriInfo(name, resolver.getType(uri), local, DocumentsContract.isDocumentUri(context, uri))
    }
}
