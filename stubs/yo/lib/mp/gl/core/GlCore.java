// Stand-in for the maker's GL core: the renderer is not rebuilt; it holds the UI texture atlas,
// whose regions carry sizes and no pixels.
package yo.lib.mp.gl.core;

import rs.lib.mp.pixi.TextureAtlas;

public class GlCore {
    private static final float FRAME_SIZE = 32f;
    private static GlCore instance;

    private final TextureAtlas uiAtlas = new TextureAtlas(FRAME_SIZE);

    /** The core's textures: the UI atlas. */
    public class TexturesRepo {
        public TextureAtlas atlas() { return uiAtlas; }
    }

    private final TexturesRepo coreTexturesRepo = new TexturesRepo();

    public static GlCore getInstance() {
        if (instance == null) instance = new GlCore();
        return instance;
    }

    public static GlCore instance() {
        return getInstance();
    }

    public TexturesRepo getCoreTexturesRepo() {
        return coreTexturesRepo;
    }

    public TextureAtlas getUiAtlas() {
        return uiAtlas;
    }
}
