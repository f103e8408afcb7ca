// Stand-in for the maker's GL core: the Android view of the stage. The GL renderer is not rebuilt,
// so it draws nothing; its size is handed on as the stage's, and the touches and keys it gets go
// to the stage's display tree.
package yo.lib.mp.gl.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.RsKeyEvent;
import rs.lib.mp.pixi.RsMotionEvent;

public class GlView extends View {
    /** Hears the view's size. */
    public interface SizeListener {
        void onSize(float width, float height);
    }

    /** Tells each touch, before the stage gets it. */
    public final Signal<Object> onTouch = new Signal<>();
    private final YoStage stage;
    private final SizeListener sizeListener;

    public GlView(Context context, YoStage stage, SizeListener sizeListener) {
        super(context);
        this.stage = stage;
        this.sizeListener = sizeListener;
        setFocusable(true);
    }

    public YoStage getStage() {
        return stage;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        sizeListener.onSize(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) return false;
        onTouch.dispatch(event);
        stage.dispatchMotion(new RsMotionEvent(action, event.getX(), event.getY()));
        stage.validate();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return dispatchKey(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return dispatchKey(event) || super.onKeyUp(keyCode, event);
    }

    private boolean dispatchKey(KeyEvent event) {
        RsKeyEvent e = new RsKeyEvent(event.getAction(), event.getKeyCode(), event.getRepeatCount());
        stage.dispatchKey(e);
        stage.validate();
        return e.consumed;
    }
}
