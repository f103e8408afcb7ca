// Stand-in for the maker's engine library (rs.lib.mp): a touch or pointer event in stage
// coordinates.
package rs.lib.mp.pixi;

public class RsMotionEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    private final int action;
    private final float x;
    private final float y;
    /** The pointer's button; 1 is the primary one. */
    public int button = 1;
    /** False for a pointer that moves without touching or pressing. */
    public boolean pressed = true;
    /** Set when the host recognised the gesture as a scroll. */
    public boolean scroll;
    /** Set by a listener that lets the event on to the objects below it. */
    public boolean passThrough;
    /** Set by a listener that used the event. */
    public boolean consumed;

    public RsMotionEvent(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }

    public int getAction() { return action; }
    public float getX() { return x; }
    public float getY() { return y; }
    public boolean isDown() { return action == ACTION_DOWN; }
    public boolean isMove() { return action == ACTION_MOVE; }
    public boolean isUp() { return action == ACTION_UP; }
    public boolean isScroll() { return scroll; }
    public boolean isPressed() { return pressed; }
    public int getButton() { return button; }
}
