package core

/**
 * Settings of this build.
 */
object BuildFlags {
    /** Debug builds log more. */
    @JvmField
    val isDebug = false

    /** The app's thread controllers all run on the main looper. */
    val isMultithreaded = false

    /** Time is kept in the location's time zone, so the device's zone changes are not tracked. */
    val trackTimeZone = false

    /** The forecast strip finds the new day with its own timer, not with the device's date changes. */
    val trackDateChange = false

    /** Shows the focus frame on devices navigated by keys. */
    val hideFocusFrame = false

    /** Builds for screenshots hide the HUD's overlays, or some of them. */
    val hideOverlays = false
    /**
     * These flags are fixed at false, so code that runs only when one of them is true never runs
     * in this build.
     */
    val hidePrecipitationChance = false
    val hideReportButton = false

    /** The phone build: not for TV, cars, a kiosk or a shop demo, nor touchless devices. */
    val isTv = false
    val isAuto = false
    val isKiosk = false
    val isDemo = false
    val isTouchless = false

    /** A release build: no beta, preview, internal, pro or test build, no test run. */
    val isBeta = false
    /**
     * Because the flags are vals, not const, Kotlin reads each one through a getter.
     */
    val isPreview = false
    val isInternal = false
    val isProBuild = false
    val isTestBuild = false
    val isTestRun = false

    /** The tools that capture the store's screenshots and videos are not built in. */
    val hasStoreShots = false
    val hasVideoCapture = false
}
