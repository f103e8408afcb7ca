// Stand-in for the maker's engine library (rs.lib.mp): a nine-patch image stretched to the size it
// is given. Nothing is drawn.
package rs.lib.mp.gl.display;

import rs.lib.mp.pixi.DisplayObject;
import skins.NinePatchSkin;

public class NinePatchSprite extends DisplayObject {
    private final NinePatchSkin skin;

    public NinePatchSprite(NinePatchSkin skin) {
        this.skin = skin;
    }

    public NinePatchSkin getSkin() {
        return skin;
    }
}
