// Stand-in for the maker's engine library (rs.lib.mp): the shadow of a text, its colour, alpha and
// offset. Nothing is drawn.
package rs.lib.mp.gl.display;

public class DropShadow {
    public final int color;
    public final float alpha;
    public float distanceX;
    public float distanceY;

    public DropShadow(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }
}
