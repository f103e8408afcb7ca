// Stand-in for the maker's engine library (rs.lib.mp): a control that holds children and, with a
// layout, places them after validating those that are controls. When a child is added, removed,
// shown or hidden, it and the control that holds it are laid out again.
package rs.lib.mp.ui;

import layout.Layout;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.DisplayObject;

public class LayoutContainer extends UiControl {
    private final Layout layout;

    public LayoutContainer() {
        this(null);
    }

    public LayoutContainer(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    @Override
    public void addChildAt(DisplayObject child, int index) {
        super.addChildAt(child, index);
        contentChanged();
    }

    @Override
    public void removeChild(DisplayObject child) {
        boolean held = child.getParent() == this;
        super.removeChild(child);
        if (held) contentChanged();
    }

    @Override
    protected void childVisibilityChanged() {
        contentChanged();
    }

    /** The container and the control that holds it are laid out again. */
    private void contentChanged() {
        invalidate();
        if (getParent() instanceof UiControl) ((UiControl) getParent()).invalidate();
    }

    /** Nothing is drawn, so nothing is clipped. */
    public void setClipping(boolean clipping) {
    }

    @Override
    protected void doLayout() {
        if (layout == null) return;
        for (DisplayObject child : getChildren()) {
            if (child.isVisible()) child.validate();
        }
        layout.apply(this);
    }
}
