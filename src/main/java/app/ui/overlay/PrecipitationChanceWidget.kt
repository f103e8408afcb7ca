/*
 * Shows the precipitation probability for the current location's weather as a two-part row: a
 * title button and a percentage button. The constructor builds both buttons, wraps the row in a
 * container that starts hidden, subscribes to the location weather's onChange and renders once.
 * Each weather change, and each refresh() call, re-runs updateView, which recomputes visibility
 * and rewrites both texts. dispose() removes the weather listener again.
 */
package app.ui.overlay

import core.BuildFlags
import layout.HorizontalLayout
import locale.Settings
import util.MathUtil
import rs.lib.mp.event.Event as ChangeEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.ui.LayoutContainer as LayoutGroup
import rs.lib.mp.ui.ContentControl as UiWidget
import hud.BaseHud as HomeScreen

class PrecipitationChanceWidget(
    private val screen: HomeScreen,
) {
    /**
     * Root control that the host adds to its layout; its isVisible is driven only by updateView.
     */
    val container: UiWidget
    private val titleButton: Button
    private val valueButton: Button
    /**
     * Kept in a field so dispose can remove the same listener instance that init added.
     */
    private val changeListener = EventListener<ChangeEvent> {
        updateView()
    }

    init {
        val stage = screen.requireStage()
        val uiManager = stage.uiManager
        val layout = HorizontalLayout()
        val row = LayoutGroup(layout)

        titleButton = Button()
        titleButton.name = "yo-transparent-button"
        titleButton.setInteractive(false)
        titleButton.init()
        // The title's right padding and the value's left padding are zeroed so the two texts sit
        // next to each other.
        titleButton.setPaddingRight(0f)
        titleButton.requireLabel().setFontStyle(uiManager.getTheme()!!.getFontStyle())
        row.addChild(titleButton)

        valueButton = Button()
        valueButton.name = "yo-transparent-button"
        valueButton.init()
        // A zero minimum width lets the value button shrink to the width of its text.
        valueButton.minWidth = 0f
        valueButton.setPaddingLeft(0f)
        valueButton.requireLabel().setFontStyle(uiManager.getTheme()!!.getFontStyle())
        row.addChild(valueButton)

        container = UiWidget(row)
        container.name = "precipitationChance"
        container.setInteractive(false)
        // Starts hidden; the updateView call at the end of init decides the first real visibility.
        container.isVisible = false

        screen.getAppWindow().getModel().getLocationWeather().onChange.addListener(changeListener)
        updateView()
    }

    fun dispose() {
        screen.getAppWindow().getModel().getLocationWeather().onChange.removeListener(changeListener)
    }

    fun refresh() {
        updateView()
    }

    private fun updateView() {
        val win = screen.getAppWindow()
        val weather = win.getModel().getLocationWeather()
        val precipitation = weather.weather.sky.precipitation
        // NaN marks "no precipitation data", and the visibility check below turns it into a hidden
        // widget.
        val chance = if (precipitation.have()) {
            precipitation.probability
        } else {
            Float.NaN
        }
        // The widget is visible only if all of these hold: a probability exists, neither build
        // flag hides it, no live transition is pending, and the screen is on day index 0.
        val visible = !chance.isNaN() && !BuildFlags.hideOverlays && !BuildFlags.hidePrecipitationChance && !win.getLiveController().isLiveTransitionPending() && screen.getDayIndex() == 0
        // The screen is invalidated only when visibility actually flips, so weather updates that
        // keep the same visibility cause no extra invalidation.
        if (container.isVisible != visible) {
            container.isVisible = visible
            screen.invalidate()
        }
        // While hidden, the texts are left stale; they are rewritten on the first update that
        // makes the widget visible.
        if (!visible) return

        val mode = precipitation.mode
        val title = when (mode) {
            "rain" -> Settings.translate("Rain chance")
            "snow" -> Settings.translate("Snow chance")
            else -> Settings.translate("Precipitation chance")
        }
        titleButton.setText(title)

        // The fraction is scaled to percent before rounding, e.g. 0.374 becomes 37.4, which is
        // then passed through MathUtil.round and given a "%" suffix.
        val percent = MathUtil.round(chance * 100f).toString() + "%"
        valueButton.setText(percent)
    }
}
