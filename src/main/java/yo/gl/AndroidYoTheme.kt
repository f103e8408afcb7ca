package yo.gl

import app.dayview.DayTile
import app.social.SocialLinkView
import app.ui.skin.BaseUiSkin
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.gl.ui.UiManager

/**
 * The app's UI theme: the base skin's font styles and controls, and the fonts of the forecast
 * tiles and the footer.
 */
class AndroidYoTheme(uiManager: UiManager) : BaseUiSkin(uiManager) {
    /**
     * Each initializer runs for controls of its class and gives them their fonts.
     */
    init {
        addInitializer(DayTileInitializer(), DayTile::class)
        addInitializer(SocialLinkInitializer(), SocialLinkView::class)
    }

    private inner class SocialLinkInitializer : ControlInitializer() {
        override fun initialize(control: UiControl) {
            (control as SocialLinkView).fontStyle = checkNotNull(getSmallFontStyle())
        }
    }

    private inner class DayTileInitializer : ControlInitializer() {
        override fun initialize(control: UiControl) {
            val tile = control as DayTile
            // checkNotNull throws IllegalStateException when the base skin has no such font style.
            tile.mediumFontStyle = checkNotNull(getMediumFontStyle())
            tile.smallFontStyle = checkNotNull(getSmallFontStyle())
        }
    }
}
