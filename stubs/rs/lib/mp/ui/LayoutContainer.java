// Stand-in for the maker's engine library (rs.lib.mp): a control that holds children and, with a
// layout, places them after validating those that are controls.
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
