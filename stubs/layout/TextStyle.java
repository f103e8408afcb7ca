// Stand-in for the maker's UI toolkit: children stacked top to bottom in the container's box;
// align 5 centres them across, vertical align 2 centres the stack, other values keep the start.
package layout;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.ui.LayoutContainer;

public class TextStyle extends Layout {
    private int align;
    private int verticalAlign;
    private int columnCount;

    public void setAlign(int align) { this.align = align; }
    public void setVerticalAlign(int verticalAlign) { this.verticalAlign = verticalAlign; }
    public void setColumnCount(int columnCount) { this.columnCount = columnCount; }

    @Override
    public void apply(LayoutContainer container) {
        float total = 0f;
        for (DisplayObject child : container.getChildren()) {
            if (child.isVisible()) total += child.getHeight();
        }
        float y = verticalAlign == 2 ? (container.getHeight() - total) / 2 : 0f;
        for (DisplayObject child : container.getChildren()) {
            if (!child.isVisible()) continue;
            child.setX(align == 5 ? (container.getWidth() - child.getWidth()) / 2 : 0f);
            child.setY(y);
            y += child.getHeight();
        }
    }
}
