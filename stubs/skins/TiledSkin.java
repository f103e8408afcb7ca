// Stand-in for the maker's UI toolkit: a texture repeated along one direction, with the size of
// its tile and its end caps. No pixels are drawn.
package skins;

import rs.lib.mp.pixi.Texture;

public class TiledSkin {
    public final Texture texture;
    public final float tileSize;
    public final float capSize;
    public final String direction;

    public TiledSkin(Texture texture, float tileSize, float capSize) {
        this(texture, tileSize, capSize, "vertical");
    }

    public TiledSkin(Texture texture, float tileSize, float capSize, String direction) {
        this.texture = texture;
        this.tileSize = tileSize;
        this.capSize = capSize;
        this.direction = direction;
    }
}
