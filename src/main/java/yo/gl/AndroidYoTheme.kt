package yo.gl

import app.dayview.DayTile
import app.ui.skin.BaseUiSkin
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.gl.ui.UiManager

/**
 * The app's UI theme: the base skin's font styles and controls, and the forecast tiles' fonts.
 */
class AndroidYoTheme(uiManager: UiManager) : BaseUiSkin(uiManager) {
    init {
        addInitializer(DayTileInitializer(), DayTile::class)
    }

    private inner class DayTileInitializer : ControlInitializer() {
        override fun initialize(control: UiControl) {
            val tile = control as DayTile
            tile.mediumFontStyle = checkNotNull(getMediumFontStyle())
            tile.smallFontStyle = checkNotNull(getSmallFontStyle())
        }
    }
}
