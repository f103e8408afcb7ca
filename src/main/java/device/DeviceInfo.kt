package device

import android.content.res.Resources

/**
 * The device's form factor, read from its real configuration.
 */
object DeviceInfo {
    @JvmField
    val instance: DeviceInfo = this

    private const val TABLET_MIN_WIDTH_DP = 600

    fun isTablet(): Boolean =
        Resources.getSystem().configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP
}
