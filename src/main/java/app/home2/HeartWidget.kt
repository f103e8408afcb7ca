package app.home2

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Sprite
import time.Ticker
import yo.lib.mp.gl.core.GlCore

/**
 * Hearts rising in its box: when it reaches the stage, [count] sprites of the sprite name start at
 * the bottom and float up over the lifetime, growing from the particle scale to the maximum and
 * fading from the particle alpha; then the widget leaves.
 */
class HeartWidget(private val ticker: Ticker) : Container() {
    private var spriteName = ""
    private var particleScale = 1f
    private var maxParticleScale = 1f
    private var particleAlpha = 1f
    private var lifetime = 0L
    private var count = 0
    private var elapsed = 0L
    private val hearts = ArrayList<Sprite>()

    private val tickListener = EventListener<Event> {
        elapsed += ticker.deltaMs
        // Progress runs from 0 to 1 over the lifetime. For example, 500 ms into a 2000 ms
        // lifetime, t is 0.25.
        val t = minOf(1f, elapsed / lifetime.toFloat())
        hearts.forEachIndexed { i, heart ->
            val scale = particleScale + (maxParticleScale - particleScale) * t
            heart.setScaleX(scale)
            heart.setScaleY(scale)
            heart.alpha = particleAlpha * (1 - t)
            // A heart rises from the bottom of the box at t 0 to its top at t 1.
            heart.y = (height - heart.height) * (1 - t)
            // Each heart is centred in its own column. With count 4 and width 200, heart 1 is
            // centred at 75.
            heart.x = (i + 0.5f) * width / count - heart.width / 2
        }
        // Once the lifetime is over, the widget leaves its parent.
        if (t >= 1f) parent?.removeChild(this)
    }

    fun setSpriteName(name: String) { spriteName = name }
    fun spriteName(): String = spriteName
    fun setParticleScale(scale: Float) { particleScale = scale }
    fun particleScale(): Float = particleScale
    fun setMaxParticleScale(scale: Float) { maxParticleScale = scale }
    fun setParticleAlpha(alpha: Float) { particleAlpha = alpha }
    fun setLifetime(ms: Long) { lifetime = ms }
    fun setCount(count: Int) { this.count = count }

    override fun doStageAdded() {
        super.doStageAdded()
        val factory = GlCore.instance().coreTexturesRepo.atlas().spriteFactory
        // Hearts are made on each stage add. doStageRemoved clears them, so adding the widget
        // again does not double them.
        repeat(count) { hearts.add((factory.create(spriteName) as Sprite).also { addChild(it) }) }
        ticker.onTick.add(tickListener)
    }

    override fun doStageRemoved() {
        // Ticking stops before the hearts are dropped, so no tick reaches a removed heart.
        ticker.onTick.remove(tickListener)
        hearts.forEach { removeChild(it) }
        hearts.clear()
        super.doStageRemoved()
    }
}
