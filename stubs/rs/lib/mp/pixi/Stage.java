// Stand-in for the maker's engine library (rs.lib.mp): the root of the display tree. It validates
// the invalid controls once per posted pass, sends motion events to the interactive objects under
// the pointer and key events to its onKey listeners. Nothing is drawn.
package rs.lib.mp.pixi;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiManager;
import text.FontManager;
import rs.lib.mp.thread.ThreadController;

public class Stage extends Container {
    private final Signal<RsKeyEvent> onKey = new Signal<>();
    private final UiManager uiManager;
    private final FontManager fontManager = new FontManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean validationRequested;
    private List<DisplayObject> captured;

    public Stage(UiManager uiManager) {
        this.uiManager = uiManager;
        uiManager.setStage(this);
        this.stage = this;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public Signal<RsKeyEvent> getOnKey() {
        return onKey;
    }

    /** A new colour transform that changes nothing. */
    public float[] createColorTransform() {
        return new float[] {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
    }

    @Override
    public ThreadController getThreadController() {
        return ThreadController.main;
    }

    /** 1 in portrait, 2 in landscape, as Android's configuration has it. */
    public int getOrientation() {
        return isPortraitOrientation() ? 1 : 2;
    }

    public boolean isPortraitOrientation() {
        return getHeight() > getWidth();
    }

    public void requestValidation() {
        if (validationRequested) return;
        validationRequested = true;
        handler.post(() -> {
            validationRequested = false;
            validate();
        });
    }

    /** Validates every control of the tree, parents before their children. */
    @Override
    public void validate() {
        validateTree(this);
    }

    private static void validateTree(DisplayObject object) {
        if (object instanceof Stage) {
            // the stage itself has no layout
        } else {
            object.validate();
        }
        if (object instanceof Container) {
            for (DisplayObject child : new ArrayList<>(((Container) object).getChildren())) {
                validateTree(child);
            }
        }
    }

    public void dispatchKey(RsKeyEvent e) {
        onKey.dispatch(e);
    }

    /**
     * A down picks the interactive objects under the pointer, topmost first, each before the
     * objects that hold it, and the move and up that follow go to the same ones. The event bubbles
     * from the topmost object up through those that hold it; it reaches the others below only
     * when a listener lets it pass through.
     */
    public void dispatchMotion(RsMotionEvent e) {
        List<DisplayObject> targets = captured;
        if (e.isDown() || targets == null) {
            targets = new ArrayList<>();
            collectHits(this, e.getX(), e.getY(), targets);
        }
        captured = e.isUp() ? null : targets;
        DisplayObject reached = null;
        for (DisplayObject target : targets) {
            boolean holdsReached = reached != null && target instanceof Container && ((Container) target).contains(reached);
            if (reached != null && !holdsReached && !e.passThrough) break;
            if (!holdsReached) reached = target;
            target.getOnMotion().dispatch(e);
        }
    }

    private static void collectHits(DisplayObject object, float x, float y, List<DisplayObject> hits) {
        if (!object.isVisible()) return;
        if (object instanceof Container) {
            List<DisplayObject> children = ((Container) object).getChildren();
            for (int i = children.size() - 1; i >= 0; i--) collectHits(children.get(i), x, y, hits);
        }
        if (!object.isInteractive()) return;
        Point p = new Point(x, y);
        object.globalToLocal(p, p);
        if (object.hitTest(p.x, p.y)) hits.add(object);
    }
}
