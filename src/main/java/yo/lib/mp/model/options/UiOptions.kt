package yo.lib.mp.model.options

/**
 * The options of the main screen's HUD: whether it is shown, and its weather inspector.
 */
object UiOptions {
    object Hud {
        class Inspector {
            var isVisible by option(true)
        }

        var isVisible by option(true)
        val inspector = Inspector()
    }

    /**
     * hud is the Hud object itself, so both names reach the same options.
     */
    val hud = Hud
}
