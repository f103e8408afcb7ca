// Stand-in for the maker's engine library (rs.lib.mp): what a text or URI is, from its form.
package rs.lib.mp.file;

import android.net.Uri;
import java.util.Locale;

public final class UrlUtils {
    private UrlUtils() {
    }

    /** A web address with a host, such as "www.example.com/a". */
    public static boolean isUrl(String text) {
        return text != null && text.matches("(?i)^(https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)+(/\\S*)?$");
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** The URI's path ends with an image file's extension. */
    public static boolean isImageUri(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp");
    }
}
