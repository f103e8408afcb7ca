// Stand-in for the maker's engine library (rs.lib.mp): the base of the UI controls. A control is
// initialised when it first reaches a stage and laid out by validate(), which calls doLayout()
// while it is invalid; invalidating a control on a stage asks the stage for a validation pass. Its
// touch area is at least its minimum touch size.
package rs.lib.mp.gl.ui;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;
import yo.lib.mp.gl.core.YoStage;

public class UiControl extends Container {
    /** Mirrored in right-to-left locales. */
    public boolean supportsRtl;
    private boolean focusable;
    private boolean focused;
    private boolean initialized;
    private boolean invalid = true;
    private boolean allInvalid = true;
    private boolean sizeInvalid;
    private DisplayObject defaultSkin;
    private float minTouchWidth;
    private float minTouchHeight;

    public boolean isInitialized() { return initialized; }
    public boolean isAllInvalid() { return allInvalid; }
    public boolean isSizeInvalid() { return sizeInvalid; }

    public void invalidate() {
        invalid = true;
        Stage stage = getStage();
        if (stage != null) stage.requestValidation();
    }

    public void invalidateAll() {
        allInvalid = true;
        invalidate();
    }

    @Override
    public void setSize(float width, float height) {
        if (Float.compare(width, explicitWidth) == 0 && Float.compare(height, explicitHeight) == 0) return;
        super.setSize(width, height);
        sizeInvalid = true;
        invalidate();
    }

    /** Sets the size that the control gives itself; invalidates it only when asked. */
    public void setSizeInternal(float width, float height, boolean invalidate) {
        explicitWidth = width;
        explicitHeight = height;
        if (invalidate) {
            sizeInvalid = true;
            invalidate();
        }
    }

    @Override
    public void validate() {
        if (!invalid) return;
        doLayout();
        invalid = false;
        allInvalid = false;
        sizeInvalid = false;
    }

    /** Lays the control out now. */
    public void apply() {
        validate();
    }

    protected void doInit() {
    }

    protected void doLayout() {
    }

    /** When the control first reaches a stage the theme dresses it and doInit() runs. */
    @Override
    protected void doStageAdded() {
        init();
        doAdded();
        invalidateAll();
    }

    /** Runs each time the control reaches a stage, after it is initialised. */
    protected void doAdded() {
    }

    /** The width the control takes. */
    public float getActualWidth() { return getWidth(); }

    /**
     * Dresses the control with the theme and runs doInit() now, if not done yet: off the stage,
     * with the theme of the app's stage.
     */
    public void init() {
        if (initialized) return;
        initialized = true;
        Stage stage = getStage() != null ? getStage() : YoStage.getInstance();
        Theme theme = stage == null ? null : stage.getUiManager().getTheme();
        if (theme != null) theme.initialize(this);
        doInit();
    }

    public float getMinTouchWidth() { return minTouchWidth; }
    public void setMinTouchWidth(float width) { minTouchWidth = width; }
    public float getMinTouchHeight() { return minTouchHeight; }
    public void setMinTouchHeight(float height) { minTouchHeight = height; }

    /** The touch area grows around the control to the minimum touch size. */
    @Override
    public boolean hitTest(float localX, float localY) {
        float extraX = Math.max(0f, minTouchWidth - getWidth()) / 2;
        float extraY = Math.max(0f, minTouchHeight - getHeight()) / 2;
        return super.hitTest(localX, localY)
                || localX >= -extraX && localY >= -extraY && localX < getWidth() + extraX && localY < getHeight() + extraY;
    }

    /** The background that the control shows. */
    public DisplayObject getDefaultSkin() { return defaultSkin; }

    public void setDefaultSkin(DisplayObject skin) {
        defaultSkin = skin;
        invalidate();
    }

    public boolean isFocusable() { return focusable; }
    public void setFocusable(boolean focusable) { this.focusable = focusable; }

    public boolean isFocused() { return focused; }

    public void setFocused(boolean focused) {
        if (this.focused == focused) return;
        this.focused = focused;
        Stage stage = getStage();
        // only focusable controls take the stage's focus; others just show it
        if (focusable && stage != null) stage.getUiManager().getNavigation().onFocusChange(this, focused);
    }

    /** True when this control or one inside it has the focus. */
    public boolean isFocusPartOfMe() {
        Stage stage = getStage();
        if (stage == null) return focused;
        for (Container c = stage.getUiManager().getNavigation().getFocused(); c != null; c = c.getParent()) {
            if (c == this) return true;
        }
        return false;
    }
}
