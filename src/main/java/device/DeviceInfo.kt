package device

import android.content.res.Configuration
import android.content.res.Resources
import platform.AppContextProvider

/**
 * The device's form factor, read from its real configuration.
 */
object DeviceInfo {
    /**
     * instance, current and profile are all this same object.
     */
    @JvmField
    val instance: DeviceInfo = this

    @JvmField
    val current: DeviceInfo = this

    @JvmField
    val profile: DeviceInfo = this

    private const val TABLET_MIN_WIDTH_DP = 600
    private const val COMPACT_MAX_WIDTH_DP = 360

    /**
     * This is the system's configuration, not an activity's.
     */
    private val configuration: Configuration
        get() = Resources.getSystem().configuration

    /** The display's density: pixels per dp. */
    fun getScale(): Float = Resources.getSystem().displayMetrics.density

    /** A Chromebook running the app. */
    fun isChromebook(): Boolean =
        AppContextProvider.get().context?.packageManager?.hasSystemFeature("org.chromium.arc.device_management") == true

    /**
     * A TV is never a phone, even when its smallest width is below the tablet limit.
     */
    fun isPhone(): Boolean = !isTablet() && !isTv()

    /**
     * The smallest width ignores orientation: a 600 x 960 dp screen is a tablet both upright and
     * sideways.
     */
    fun isTablet(): Boolean = configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    /** A small phone, narrower than 360 dp. */
    fun isCompact(): Boolean = configuration.smallestScreenWidthDp < COMPACT_MAX_WIDTH_DP

    /** A small screen size class. */
    fun isSmallScreen(): Boolean = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL

    /** The normal screen size class of most phones. */
    fun isMediumScreen(): Boolean = screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL

    /**
     * screenLayout packs other flags as well; the mask keeps only the size class.
     */
    private val screenSize: Int
        get() = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    /** A large or extra large screen. */
    fun isLargeScreen(): Boolean = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** The sky's time is shown in the info bar; no device of this build does. */
    fun isInfoSkyTime(): Boolean = false

    /** The display centres text vertically in its line, as Android's text rendering does. */
    fun isTextCentered(): Boolean = true

    /** Navigated by a D-pad, as TVs are. */
    fun usesKeyNavigation(): Boolean = isTv() || configuration.navigation == Configuration.NAVIGATION_DPAD

    /**
     * uiMode also holds the night mode bits, so only the masked type bits are compared.
     */
    fun isTv(): Boolean =
        configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
}
