// Stand-in for the maker's GL core: the app's stage, the root of the display tree with the UI
// texture atlas. The last one made is the instance.
package yo.lib.mp.gl.core;

import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.TextureAtlas;

public class YoStage extends Stage {
    private static YoStage instance;

    public static YoStage getInstance() {
        return instance;
    }

    public YoStage(UiManager uiManager) {
        super(uiManager);
        instance = this;
    }

    public TextureAtlas getUiAtlas() {
        return GlCore.getInstance().getUiAtlas();
    }
}
