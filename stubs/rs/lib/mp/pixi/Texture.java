// Stand-in for the maker's engine library (rs.lib.mp): a named image region of a given size; no
// pixels are loaded.
package rs.lib.mp.pixi;

public class Texture {
    public final String name;
    public final float width;
    public final float height;

    public Texture(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
