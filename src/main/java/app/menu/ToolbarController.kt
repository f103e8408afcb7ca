/*
 * Builds a TimeBar once, at construction, from the window's location and moment model, and styles
 * it. Three skins read colour and alpha by theme key, the day picker's four sprites and the header
 * stripe come from the UI atlas, and the header font comes from the theme.
 */
package app.menu

import app.AppWindow
import app.timebar.TimeBar
import rs.lib.mp.gl.ui.ColoredSkin
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.core.GlCore

/**
 * The HUD's time bar for the window's location and moment model, dressed with the theme's fonts
 * and colours and the UI atlas' cursor and stripe.
 */
class ToolbarController(win: AppWindow) {
    val view: TimeBar

    init {
        // Construction throws IllegalStateException when the stage has no theme yet, so a themed
        // stage is required.
        val theme = checkNotNull(win.gl.stage.uiManager.getTheme())
        val atlas = GlCore.getInstance().uiAtlas
        view = TimeBar(win.model.location, win.model.momentModel).apply {
            todaySkin = skin("backgroundColor", "backgroundAlpha")
            tomorrowSkin = skin("darkBackgroundColor", "darkBackgroundAlpha")
            separatorSkin = skin("minorColor", "alpha")
            getDayPicker().apply {
                body = Sprite(atlas.getTexture("cursor"))
                dot = Sprite(atlas.getTexture("cursor-dot"))
                glow = Sprite(atlas.getTexture("cursor-glow"))
                handle = Sprite(atlas.getTexture("cursor-shadow"))
            }
            getDateHeader().fontStyle = checkNotNull(theme.getSmallFontStyle())
            getDateHeader().setStripe(Sprite(atlas.getTexture("time-stripe-round")))
        }
    }

    private fun skin(colorKey: String, alphaKey: String) = ColoredSkin().apply {
        setColorKey(colorKey)
        setAlphaKey(alphaKey)
    }

    fun dispose() {
        view.dispose()
    }
}
