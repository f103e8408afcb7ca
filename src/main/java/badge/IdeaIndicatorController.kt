package badge

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.core.GlCore

/**
 * The light bulb beside a badge that hints the player to tap it.
 */
class IdeaIndicatorController(renderer: Renderer) {
    val view = Sprite(GlCore.getInstance().uiAtlas.getTexture("idea")).apply { name = "idea" }

    /**
     * Only toggles visibility. The sprite keeps its texture and its position.
     */
    fun setVisible(visible: Boolean) {
        view.isVisible = visible
    }
}
