// Stand-in for the maker's UI toolkit: a font style, the font family and its size in pixels.
package layout;

public class AnchorConstraint {
    public final String fontFamily;
    public final float size;

    public AnchorConstraint(String fontFamily, float size) {
        this.fontFamily = fontFamily;
        this.size = size;
    }

    public AnchorConstraint(String fontFamily, int size) {
        this(fontFamily, (float) size);
    }
}
