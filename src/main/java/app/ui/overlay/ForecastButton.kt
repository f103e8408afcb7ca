/*
 * Wraps a plain button and sets its font, label and interactivity only once it is added to a
 * stage, because the default font style comes from that stage's uiManager.
 */
package app.ui.overlay

import locale.Settings
import rs.lib.mp.gl.ui.Button as RsButton
import rs.lib.mp.ui.ContentControl

class ForecastButton : ContentControl(createButton()) {
    override fun doAdded() {
        val style = requireStage().uiManager.getFonts().getDefaultStyle()
        (content as RsButton).apply {
            setFontStyle(style)
            getLabel().setText(Settings.get("Weather forecast"))
            setInteractive(false)
            apply()
        }
    }

    companion object {
        private fun createButton(): RsButton {
            return RsButton()
        }
    }
}
