package locale

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * The app's language: its texts and their direction. The English key of a text is its text; the
 * app carries no other language.
 */
object Settings {
    /** True for right-to-left languages, whose layouts are mirrored. */
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    fun translate(key: String): String = key
}
