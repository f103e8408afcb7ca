/*
 * Draws the time bar's cursor as a body with either a centered dot or, on TV, a glow, and colors
 * it from the stage's minor style color, its highlight state and its focus. The parts are lateinit
 * and are first arranged when the cursor joins a stage, so they must be assigned before then.
 * After that, highlight and focus changes rebuild the arrangement, while style changes only
 * recolor it.
 */
package app.timebar

import device.DeviceInfo
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil

class TimeBarCursor(private val timeBar: TimeBar) : UiControl() {
    lateinit var body: DisplayObject
    lateinit var dot: DisplayObject
    lateinit var handle: DisplayObject
    lateinit var glow: DisplayObject

    private val container = Container()
    private var scale = 1f
    private var highlighted = false
    private val colorListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            updateColor()
        }
    }

    init {
        name = "cursor"
        addChild(container)
    }

    /**
     * Clears the container and refills it, so repeated calls never stack duplicate children; it
     * then recolors the parts and sizes the control to the body's bounds.
     */
    private fun layoutParts() {
        container.removeChildren()

        // The dot gets 60% of the body's scale and is centered using the body's width for both
        // axes; for example, a 20-wide body and a 12-wide dot put the dot at 4,4.
        dot.setScaleX(body.getScaleX() * 0.6f)
        dot.setScaleY(body.getScaleY() * 0.6f)
        val size = DisplayUtil.getWidth(body)
        val half = size / 2f
        dot.setX(half - DisplayUtil.getWidth(dot) / 2f)
        dot.setY(half - DisplayUtil.getHeight(dot) / 2f)

        // On TV the glow goes under the body and no dot is added.
        if (DeviceInfo.isTv()) {
            if (highlighted) {
                container.addChild(glow)
                container.addChild(body)
            } else {
                container.addChild(glow)
                container.addChild(body)
            }
        } else {
            container.addChild(body)
            container.addChild(dot)
        }

        updateColor()
        setSizeInternal(DisplayUtil.getWidth(body), DisplayUtil.getHeight(body), false)
        invalidateAll()
    }

    private fun updateColor() {
        val minorColor = requireStage().getUiManager().getColor("minorColor")
        setColorLight(minorColor)
        // A highlighted cursor gets a fixed dot color, while the body keeps the minor color.
        if (highlighted) {
            dot.setColor(0x70A7C3)
            body.setColor(minorColor)
        } else {
            dot.setColor(minorColor)
            body.setColor(minorColor)
        }

        // On TV the body and glow are recolored again, which overrides the colors above, and they
        // take a different fixed color while focused.
        if (DeviceInfo.isTv()) {
            var color = 0xFFFFFF
            if (isFocused()) {
                color = 0xA9E6FF
            }

            body.setColor(color)
            glow.setColor(color)
        }
    }

    override fun doLayout() {
        if (this.stage == null) return
        val size = DisplayUtil.getWidth(body)
        // The pivot sits at the body's center, so setScale grows and shrinks the cursor around its
        // middle.
        setPivotX(size / 2f)
        setPivotY(DisplayUtil.getHeight(body) / 2f)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // layoutParts reads colors from the stage, so it can only run once the stage is attached.
        layoutParts()
        requireStage().getUiManager().getOnStyleChange().add(colorListener)
    }

    override fun doStageRemoved() {
        requireStage().getUiManager().getOnStyleChange().remove(colorListener)
        super.doStageRemoved()
    }

    override fun isFocused(): Boolean {
        return super.isFocused()
    }

    fun setScale(value: Float) {
        if (scale == value) {
            return
        }
        scale = value
        setScaleX(value)
        setScaleY(value)
        updateColor()
        // A scale of zero hides the cursor entirely.
        this.setVisible(value != 0f)
    }

    fun setHighlighted(value: Boolean) {
        if (this.highlighted == value) {
            return
        }
        this.highlighted = value
        layoutParts()
    }

    /** Away from now the cursor is highlighted. */
    fun setLive(value: Boolean) {
        setHighlighted(!value)
    }

    override fun setFocused(v: Boolean) {
        super.setFocused(v)
        // The bar is told about the focus change before the parts are rebuilt, and the rebuild
        // refreshes the focus-dependent TV colors.
        timeBar.onFocusChanged(v)
        layoutParts()
    }
}
