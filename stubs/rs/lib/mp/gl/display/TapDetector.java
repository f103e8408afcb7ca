// Stand-in for the maker's engine library (rs.lib.mp): tells of a tap, a press and release on the
// same display object that did not move further than a slop between them.
package rs.lib.mp.gl.display;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.RsMotionEvent;

public class TapDetector {
    public interface Callback {
        void handle(InteractionEvent e);
    }

    private static final float SLOP = 8f;

    private DisplayObject target;
    private Callback callback;
    private RsMotionEvent down;

    private final EventListener<RsMotionEvent> motionListener = e -> {
        if (e.isDown()) {
            down = e;
        } else if (down != null && e.isMove() && Math.abs(e.getX() - down.getX()) + Math.abs(e.getY() - down.getY()) > SLOP) {
            down = null;
        } else if (down != null && e.isUp()) {
            down = null;
            callback.handle(new InteractionEvent(target, e.getX(), e.getY()));
        }
    };

    public void attach(DisplayObject target, Callback callback) {
        this.target = target;
        this.callback = callback;
        target.getOnMotion().add(motionListener);
    }

    public void detach() {
        if (target != null) target.getOnMotion().remove(motionListener);
        target = null;
    }
}
