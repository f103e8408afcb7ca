// Stand-in for the maker's engine library (rs.lib.mp): keeps the focused control and moves the focus
// between the focusable controls of the stage.
package rs.lib.mp.gl.ui;

import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;

public class FocusNavigation {
    private UiControl focused;

    public UiControl getFocused() {
        return focused;
    }

    void onFocusChange(UiControl control, boolean isFocused) {
        if (isFocused) {
            UiControl previous = focused;
            focused = control;
            if (previous != null && previous != control) previous.setFocused(false);
        } else if (focused == control) {
            focused = null;
        }
    }

    /** Focuses the nearest focusable control that lies wholly left of the focused one. */
    public void moveLeft() {
        if (focused == null || focused.getStage() == null) return;
        Point from = new Point(0, 0);
        focused.localToGlobal(from, from);
        List<UiControl> candidates = new ArrayList<>();
        collectFocusable(focused.getStage(), candidates);
        UiControl best = null;
        float bestDistance = Float.MAX_VALUE;
        for (UiControl c : candidates) {
            if (c == focused) continue;
            Point p = new Point(0, 0);
            c.localToGlobal(p, p);
            float right = p.x + c.getWidth();
            if (right > from.x) continue;
            float distance = (from.x - right) + Math.abs(p.y - from.y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        if (best != null) best.setFocused(true);
    }

    private static void collectFocusable(DisplayObject object, List<UiControl> result) {
        if (!object.isVisible()) return;
        if (object instanceof UiControl && ((UiControl) object).isFocusable()) result.add((UiControl) object);
        if (object instanceof Container) {
            for (DisplayObject child : ((Container) object).getChildren()) collectFocusable(child, result);
        }
    }
}
