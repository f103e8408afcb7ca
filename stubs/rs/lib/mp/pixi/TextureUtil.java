// Stand-in for the maker's engine library (rs.lib.mp): texture lookups.
package rs.lib.mp.pixi;

public final class TextureUtil {
    private TextureUtil() {
    }

    public static Texture findTexture(TextureAtlas atlas, String name) {
        return atlas.getTexture(name);
    }
}
