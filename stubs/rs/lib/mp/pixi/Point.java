// Stand-in for the maker's engine library (rs.lib.mp): a point of the display tree.
package rs.lib.mp.pixi;

public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
