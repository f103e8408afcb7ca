// Stand-in for the maker's engine library (rs.lib.mp): a key press sent to the stage.
package rs.lib.mp.pixi;

public class RsKeyEvent {
    public static final int ACTION_DOWN = 0;

    private final int action;
    private final int keyCode;
    private final int repeatCount;
    public boolean consumed;

    public RsKeyEvent(int action, int keyCode, int repeatCount) {
        this.action = action;
        this.keyCode = keyCode;
        this.repeatCount = repeatCount;
    }

    public int getAction() { return action; }
    public int getKeyCode() { return keyCode; }
    public int getRepeatCount() { return repeatCount; }
}
