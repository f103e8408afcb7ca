// Stand-in for the maker's UI toolkit: the visible children side by side, left to right, the
// container taking their size. (The HUD gives the badge row no width to wrap at.)
package layout;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.ui.LayoutContainer;

public class FlowLayout extends Layout {
    @Override
    public void apply(LayoutContainer container) {
        float x = 0f;
        float height = 0f;
        for (DisplayObject child : container.getChildren()) {
            if (!child.isVisible()) continue;
            child.setX(x);
            child.setY(0f);
            x += child.getWidth();
            height = Math.max(height, child.getHeight());
        }
        container.setSizeInternal(x, height, false);
    }
}
