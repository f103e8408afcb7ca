// Stand-in for the maker's GL core: the renderer is not rebuilt; it holds the UI texture atlas,
// whose regions carry sizes and no pixels.
package yo.lib.mp.gl.core;

import rs.lib.mp.pixi.TextureAtlas;

public class GlCore {
    private static final float FRAME_SIZE = 32f;
    private static GlCore instance;

    private final TextureAtlas uiAtlas = new TextureAtlas(FRAME_SIZE);

    public static GlCore getInstance() {
        if (instance == null) instance = new GlCore();
        return instance;
    }

    public TextureAtlas getUiAtlas() {
        return uiAtlas;
    }
}
