package app.ui.overlay

import layout.VerticalLayout
import rs.lib.mp.ui.LayoutContainer

/**
 * The column of the HUD's notes under its buttons, laid out at the height the HUD gives it.
 */
class InfoFlowController(private val screen: HudOverlayView) {
    val view = LayoutContainer(VerticalLayout()).apply { name = "infoFlow" }

    fun layoutAt(y: Float) {
        view.x = screen.horizontalMargin
        view.y = y
        // Validates at once so that the column's size is known as soon as it is placed at y.
        view.validate()
    }

    fun refresh() {
        view.invalidate()
    }

    fun dispose() {
        view.dispose()
    }
}
