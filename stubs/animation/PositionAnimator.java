// Stand-in for the maker's animation library: moves a display object beside a target, on the side
// the mode tells (1 the right, 2 the left). Nothing is drawn, so it moves there at once.
package animation;

import rs.lib.mp.pixi.DisplayObject;

public class PositionAnimator {
    private final DisplayObject object;
    private DisplayObject target;
    private int mode;
    private boolean running;

    public PositionAnimator(DisplayObject object) {
        this.object = object;
    }

    public void setTarget(DisplayObject target) { this.target = target; }
    public void setMode(int mode) { this.mode = mode; }
    public boolean isRunning() { return running; }

    public void start() {
        running = true;
        float x = mode == 1 ? target.getX() + target.getWidth() - object.getWidth() : target.getX();
        object.setX(x);
        running = false;
    }

    public void cancel() {
        running = false;
    }
}
