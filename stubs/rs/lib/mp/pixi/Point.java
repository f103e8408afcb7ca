// Stand-in for the maker's engine library (rs.lib.mp): a point of the display tree.
package rs.lib.mp.pixi;

public class Point {
    public float x;
    public float y;

    /** A point not yet set: both coordinates are NaN. */
    public Point() {
        this(Float.NaN, Float.NaN);
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Point p) {
        x = p.x;
        y = p.y;
    }
}
