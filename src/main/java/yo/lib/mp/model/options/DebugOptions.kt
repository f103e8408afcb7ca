package yo.lib.mp.model.options

import rs.lib.mp.pixi.Point

/**
 * The developers' options; each change is told through the options' onChange.
 */
object DebugOptions {
    var isDebugMode by option(false)
    var isSplashAdsDisabled by option(false)
    /** The addresses of the weather and map servers that replace the built-in ones; null for none. */
    var serverUrl: String? by option(null)
    var mapServerUrl: String? by option(null)
    var isNanoMonitorVisible by option(false)
    var isVisibilityVisible by option(false)

    /** The parallax panel over photo landscapes and the values it overrides. */
    class Parallax {
        var isPanelVisible by option(false)
        var isEnabled by option(true)
        var quality by option(-1)
        // NaN defaults must be tested with isNaN(), never with ==.
        var focus by option(Float.NaN)
        var radius: Point? by option(null)
        // Like focus, a NaN default needs isNaN() to test.
        var speedRps by option(Float.NaN)
        var isRadiusLocked by option(false)
        var isSpeedVisible by option(false)
    }

    val parallax = Parallax()
}
