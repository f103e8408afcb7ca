// Stand-in for the maker's engine library (rs.lib.mp): the atlas of the UI's images. No art is
// loaded; each named region is a square of the atlas' frame size.
package rs.lib.mp.pixi;

import java.util.HashMap;

public class TextureAtlas {
    private final HashMap<String, Texture> textures = new HashMap<>();
    private final float frameSize;

    public TextureAtlas(float frameSize) {
        this.frameSize = frameSize;
    }

    /** Makes sprites of the atlas' regions by name. */
    public SpriteFactory getSpriteFactory() {
        return new SpriteFactory(this);
    }

    public Texture getTexture(String name) {
        Texture texture = textures.get(name);
        if (texture == null) {
            texture = new Texture(name, frameSize, frameSize);
            textures.put(name, texture);
        }
        return texture;
    }

    /** The named region, or null when the atlas has none; this atlas has every name. */
    public Texture findTexture(String name) {
        return getTexture(name);
    }
}
