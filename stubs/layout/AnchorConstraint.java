// Stand-in for the maker's UI toolkit: a font style, the font family, its size in pixels and its
// colour.
package layout;

public class AnchorConstraint {
    public final String fontFamily;
    public final float size;
    private int color = 0xFFFFFF;

    public AnchorConstraint(String fontFamily, float size) {
        this.fontFamily = fontFamily;
        this.size = size;
    }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    public AnchorConstraint(String fontFamily, int size) {
        this(fontFamily, (float) size);
    }
}
