// Stand-in for the maker's engine library (rs.lib.mp): tells of taps on the display objects added
// to it, each a press released on the same object.
package rs.lib.mp.gl.display;

import java.util.ArrayList;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.PointerEvent;
import rs.lib.mp.pixi.RsMotionEvent;

public class InteractionHandler {
    public interface Callback {
        void handle(PointerEvent e);
    }

    private final ArrayList<DisplayObject> targets = new ArrayList<>();
    private final ArrayList<EventListener<RsMotionEvent>> listeners = new ArrayList<>();

    public void add(DisplayObject target, Callback callback) {
        boolean[] down = new boolean[1];
        EventListener<RsMotionEvent> listener = e -> {
            if (e.isDown()) down[0] = true;
            else if (e.isUp() && down[0]) {
                down[0] = false;
                callback.handle(new PointerEvent(target, e.getX(), e.getY()));
            }
        };
        target.getOnMotion().add(listener);
        targets.add(target);
        listeners.add(listener);
    }

    public void dispose() {
        for (int i = 0; i < targets.size(); i++) targets.get(i).getOnMotion().remove(listeners.get(i));
        targets.clear();
        listeners.clear();
    }
}
