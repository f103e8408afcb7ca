// Stand-in for the maker's engine library (rs.lib.mp): makes sprites of one sprite's texture, or of
// an atlas' regions.
package rs.lib.mp.pixi;

public class SpriteFactory {
    private final Sprite prototype;
    private final TextureAtlas atlas;

    public SpriteFactory(Sprite prototype) {
        this.prototype = prototype;
        atlas = null;
    }

    public SpriteFactory(TextureAtlas atlas) {
        prototype = null;
        this.atlas = atlas;
    }

    public Sprite create() {
        return new Sprite(prototype.getTexture());
    }

    /** A sprite of the atlas' region of that name. */
    public DisplayObject create(String name) {
        return new Sprite(atlas.getTexture(name));
    }

    public void dispose() {
    }
}
