package app.ui.overlay

import rs.lib.mp.pixi.Container

/**
 * The HUD's prompt to set an alarm. This build makes no such offer, so it is never enabled.
 */
class AlarmPromptController(private val screen: HudOverlayView) {
    /**
     * Fixed at false. The view is an empty container that nothing here fills.
     */
    val isEnabled = false
    val view = Container()
}
