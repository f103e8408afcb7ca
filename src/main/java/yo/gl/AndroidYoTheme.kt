package yo.gl

import app.dayview.DayTile
import device.DeviceInfo
import layout.AnchorConstraint
import rs.lib.mp.gl.ui.Theme
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.gl.ui.UiManager
import kotlin.math.roundToInt

/**
 * The app's UI theme: its font styles, sized by the UI scale and the screen, and the forecast
 * tiles' fonts.
 */
class AndroidYoTheme(uiManager: UiManager) : Theme() {
    init {
        val scale = uiManager.getScale()
        val medium = if (DeviceInfo.isLargeScreen()) 21 else 18
        val small = if (DeviceInfo.isCompact()) 12 else 18
        setMediumFontStyle(AnchorConstraint(FONT_FAMILY, (medium * scale).roundToInt().toFloat()))
        setSmallFontStyle(AnchorConstraint(FONT_FAMILY, (small * scale).roundToInt().toFloat()))
        addInitializer(DayTileInitializer(), DayTile::class)
    }

    private inner class DayTileInitializer : ControlInitializer() {
        override fun initialize(control: UiControl) {
            val tile = control as DayTile
            tile.mediumFontStyle = checkNotNull(getMediumFontStyle())
            tile.smallFontStyle = checkNotNull(getSmallFontStyle())
        }
    }

    companion object {
        const val FONT_FAMILY = "sans-serif"
    }
}
