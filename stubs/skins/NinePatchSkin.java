// Stand-in for the maker's UI toolkit: a nine-patch image, a texture and the rectangle of its
// stretchable middle. No pixels are drawn.
package skins;

import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Texture;

public class NinePatchSkin {
    public final Texture texture;
    public final Rectangle stretch;

    public NinePatchSkin(Texture texture, Rectangle stretch) {
        this.texture = texture;
        this.stretch = stretch;
    }
}
