package app.parallax

import app.ui.overlay.HudOverlayView
import rs.lib.mp.gl.display.InteractionHandler
import rs.lib.mp.gl.ui.UiControl
import yo.lib.gl.ui.TemperatureIndicator
import yo.lib.gl.ui.inspector.phone.PhoneInspector

/**
 * The HUD's weather folder: the temperature as its header at the right and, while open, the
 * weather inspector below it. A tap on the header opens or closes it; a swipe of the HUD can move it part way
 * (progress, 0 closed to 1 open).
 */
class InspectorFolderController(
    private val screen: HudOverlayView,
    private val inspectorView: PhoneInspector,
    val temperatureIndicator: TemperatureIndicator,
) {
    inner class Folder : UiControl() {
        var isOpen = false
            internal set
        val fullView = inspectorView
        var stageHorizontalMargin = 0

        init {
            addChild(temperatureIndicator)
            addChild(fullView)
            // a tap on the header opens or closes the folder
            temperatureIndicator.isInteractive = true
        }

        /** The screen turned: lay out again. */
        fun wasRotated() {
            invalidateAll()
        }

        override fun doLayout() {
            temperatureIndicator.validate()
            // at the right edge, clear of the location label and the clock at the left margin
            temperatureIndicator.x = width - stageHorizontalMargin - temperatureIndicator.width
            // The inspector stays a child when closed. It is only hidden.
            fullView.isVisible = isOpen
            fullView.x = stageHorizontalMargin.toFloat()
            fullView.y = temperatureIndicator.height
            fullView.validate()
            // Closed, the folder is as tall as the header alone. Open, it adds the inspector, so
            // 40 plus 300 gives 340.
            val height = temperatureIndicator.height + if (isOpen) fullView.height else 0f
            setSizeInternal(width, height, false)
        }
    }

    val folder = Folder()
    private var progress = 0f
    private var animating = false
    private val tapHandler = InteractionHandler().apply {
        // A tap flips the state, and setOpen snaps the progress to 0 or 1.
        add(temperatureIndicator) { setOpen(!folder.isOpen) }
    }

    fun folder(): Folder = folder

    fun header(): TemperatureIndicator = temperatureIndicator

    fun progress(): Float = progress

    fun setProgress(progress: Float) {
        this.progress = progress
    }

    fun isAnimating(): Boolean = animating

    /**
     * During the swipe the progress moves only through setProgress. Only finishSwipe changes
     * isOpen.
     */
    fun startSwipe(invert: Boolean) {
        animating = true
    }

    fun finishSwipe(open: Boolean) {
        animating = false
        // A finished swipe ends in a definite state, with the progress at 1 or 0.
        setOpen(open)
    }

    fun cancelSwipe() {
        animating = false
        // A cancelled swipe puts the progress back at the state it left, which did not change.
        progress = if (folder.isOpen) 1f else 0f
    }

    private fun setOpen(open: Boolean) {
        folder.isOpen = open
        progress = if (open) 1f else 0f
        // Both the folder and the screen lay out again, since the folder's height changes with the
        // state.
        folder.invalidate()
        screen.invalidate()
    }

    fun refresh() {
        folder.invalidate()
    }

    fun dispose() {
        tapHandler.dispose()
        folder.dispose()
    }
}
