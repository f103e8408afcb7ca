// Stand-in for the maker's engine library (rs.lib.mp): a pointer gesture on a display object.
package rs.lib.mp.pixi;

public class PointerEvent extends InteractionEvent {
    public PointerEvent(DisplayObject target, float x, float y) {
        super(target, x, y);
    }
}
