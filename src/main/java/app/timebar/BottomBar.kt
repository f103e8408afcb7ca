package app.timebar

import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Quad

/**
 * The line along the time bar between its padding edges, above the hour labels; it takes the bar's
 * colour.
 */
class BottomBar(private val timeBar: TimeBar) : UiControl() {
    private val line = Quad()

    init {
        name = "bottomBar"
        addChild(line)
    }

    /**
     * The line's colour is kept equal to the control's, so a colour set on the bar reaches the
     * visible line.
     */
    override fun setColor(color: Int) {
        super.setColor(color)
        line.color = color
    }

    override fun doLayout() {
        val scale = requireStage().uiManager.getScale()
        line.x = timeBar.getSidePadding()
        // The line is inset by the side padding at both ends and is one UI-scale unit thick: width
        // 300 with padding 20 gives a line from x 20 that is 260 long.
        line.setSize(width - 2 * timeBar.getSidePadding(), scale)
        // The control takes the line's height.
        setSizeInternal(width, line.height, false)
    }
}
