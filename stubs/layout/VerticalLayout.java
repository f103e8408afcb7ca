// Stand-in for the maker's UI toolkit: the visible children in a column, gap apart, inside the
// paddings; the container takes the column's size.
package layout;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.ui.LayoutContainer;

public class VerticalLayout extends Layout {
    private float gap;
    private float horizontalPadding;
    private float verticalPadding;

    public void setGap(float gap) { this.gap = gap; }
    public void setHorizontalPadding(float padding) { horizontalPadding = padding; }
    public void setVerticalPadding(float padding) { verticalPadding = padding; }

    @Override
    public void apply(LayoutContainer container) {
        float y = verticalPadding;
        float width = 0f;
        for (DisplayObject child : container.getChildren()) {
            if (!child.isVisible()) continue;
            child.setX(horizontalPadding);
            child.setY(y);
            y += child.getHeight() + gap;
            width = Math.max(width, child.getWidth());
        }
        container.setSizeInternal(width + 2 * horizontalPadding, y - gap + verticalPadding, false);
    }
}
