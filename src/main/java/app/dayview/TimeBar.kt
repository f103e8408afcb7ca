/*
 * Draws a bar along the panel's bottom edge: doStageAdded makes a quad 2 dp tall, truncated
 * (dpScale 1.5 gives 3), and update, valid only after that, stretches it across the panel width.
 */
package app.dayview

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Stage

class TimeBar(private val panel: ForecastPanel) : Container() {

    private lateinit var timeTop: Quad
    private var barHeight: Int = 0

    override fun doStageAdded() {
        super.doStageAdded()
        val stage: Stage = requireStage()
        barHeight = (2 * stage.getUiManager().getDpScale()).toInt()

        timeTop = Quad()
        timeTop.setHeight(barHeight.toFloat())
        addChild(timeTop)
    }

    fun update() {
        timeTop.setX(0.0f)
        timeTop.setWidth(panel.getWidth())
        timeTop.setY(panel.getHeight() - barHeight)
    }
}
