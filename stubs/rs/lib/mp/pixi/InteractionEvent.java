// Stand-in for the maker's engine library (rs.lib.mp): a pointer gesture on a display object.
package rs.lib.mp.pixi;

public class InteractionEvent {
    public final DisplayObject target;
    public final float x;
    public final float y;

    public InteractionEvent(DisplayObject target, float x, float y) {
        this.target = target;
        this.x = x;
        this.y = y;
    }
}
