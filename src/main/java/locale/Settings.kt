package locale

import android.text.TextUtils
import android.view.View
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import java.util.Locale

/**
 * The app's language: its texts and their direction. The English key of a text is its text; the
 * app carries no other language.
 */
object Settings {
    /** Dispatched when the language changes. */
    val onChange = Signal<Event>()

    /** The language's change: the same signal. */
    val onLocaleChange get() = onChange

    /** True for right-to-left languages, whose layouts are mirrored. */
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * This is the one place texts are looked up; every text is its own key, so a key always shows
     * exactly as written.
     */
    fun translate(key: String): String = key

    /**
     * Java calls reach it as a static method.
     */
    @JvmStatic
    fun get(key: String): String = translate(key)

    fun localize(key: String): String = translate(key)

    /** The title of the app's settings, as the settings screen shows it. */
    fun settingsTitle(): String = translate("Settings")

    /** The translation, or null when the language has none; the English text is its own. */
    fun getOrNull(key: String): String? = translate(key)

    /** The translated text with {0}, {1}... replaced by the arguments. */
    @JvmStatic
    fun format(key: String, vararg args: String): String =
        args.foldIndexed(translate(key)) { i, text, arg -> text.replace("{$i}", arg) }

    /**
     * Same as format: "{0} days" with "3" gives "3 days". Placeholders are replaced in order, so
     * an argument that holds {1} is replaced in turn.
     */
    fun formatGts(key: String, vararg args: String): String = format(key, *args)

    /** The offer of a rewarded video that opens a landscape for [days] days. */
    fun formatRewardOffer(days: Int): String = format("Watch a video and use the landscape for {0} days", "$days")

    /** What the rewarded video gave: the landscape for [days] days. */
    fun formatRewardUnlocked(days: Int): String = format("The landscape is yours for {0} days", "$days")

    /** The language tag of the app's language. */
    fun currentLanguage(): String? = getLocale()

    /** The language of a tag, such as "ru" for "ru-RU". */
    fun normalize(tag: String): String = getLanguage(tag)

    /** The language tag of the locale, such as "en-US". */
    fun getLocale(): String = Locale.getDefault().toLanguageTag()

    /** The language of a language tag, such as "en". */
    fun getLanguage(locale: String): String = Locale.forLanguageTag(locale).language
}
