package yo.lib.mp.model.landscape

import rs.lib.mp.pixi.Point

/**
 * How a photo landscape's layers move apart as the device tilts: the focus depth (0 to 1), the
 * render quality, the radius of the movement on each axis and its speed in turns a second.
 */
class ParallaxInfo {
    var focus = 0f
    var quality = 0
    var radiusFactor: Point? = null
    /**
     * 0.25 turns a second is one full turn every 4 seconds.
     */
    var speedRps = SPEED_RPS

    companion object {
        const val SPEED_RPS = 0.25f
    }
}
