package app.parallax

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Quad
import text.TextLabel
import yo.gl.AndroidYoTheme

/**
 * A message in a bubble over the landscape, its tail at the anchor, on a background of a colour
 * and alpha. play() shows it in the host for its lifetime, then it is dismissed and finishes.
 */
class SpeechBubble(theme: AndroidYoTheme, private val host: Container) : Container() {
    /** The bubble's look. */
    class Style(val cornerRadius: Float)

    private val background = Quad()
    /**
     * Throws at construction when the theme has no default font style.
     */
    private val text = TextLabel(checkNotNull(theme.getDefaultFontStyle()))
    private val dismissSignal = Signal<Any>()
    private val finishSignal = Signal<Any>()
    private var anchorX = 0f
    private var anchorY = 0f
    private var style = defaultStyle()
    private var minScale = 1f
    private var maxScale = 1f
    private var lifetime = 0L

    init {
        name = "speechBubble"
        addChild(background)
        addChild(text)
    }

    fun setAnchorX(x: Float) { anchorX = x }
    fun setAnchorY(y: Float) { anchorY = y }
    fun setStyle(style: Style) { this.style = style }
    fun setMinScale(scale: Float) { minScale = scale }
    fun setMaxScale(scale: Float) { maxScale = scale }
    fun setLifetime(ms: Long) { lifetime = ms }
    fun setBackgroundColor(color: Int) { background.color = color }
    fun setBackgroundAlpha(alpha: Float) { background.alpha = alpha }
    fun textField(): TextLabel = text
    fun onDismiss(): Signal<Any> = dismissSignal
    fun onFinish(): Signal<Any> = finishSignal

    fun start() = play()

    /** Shows the bubble centred over the anchor, grown by the minimum scale, for its lifetime. */
    fun play() {
        val padding = style.cornerRadius
        // The corner radius doubles as padding. A 100×20 text with radius 12 gives a 124×44
        // background.
        background.setSize(text.width + 2 * padding, text.height + 2 * padding)
        text.x = padding
        text.y = padding
        setScaleX(minScale)
        setScaleY(minScale)
        // The bubble is centred on the anchor: half the scaled width is taken off. Its top sits at
        // the anchor's y.
        x = anchorX - background.width * minScale / 2
        y = anchorY
        host.addChild(this)
        // After the lifetime, on the main thread, dismiss is told before the bubble leaves the
        // host and finish after it.
        Handler(Looper.getMainLooper()).postDelayed({
            dismissSignal.dispatch(this)
            host.removeChild(this)
            finishSignal.dispatch(this)
        }, lifetime)
    }

    companion object {
        @JvmStatic
        fun defaultStyle() = Style(12f)
    }
}
