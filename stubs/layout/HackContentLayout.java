// Stand-in for the maker's UI toolkit: children in a row, gap apart, inside a padding; vertical
// align 2 centres them in the row's height. The container takes the row's size.
package layout;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.ui.LayoutContainer;

public class HackContentLayout extends Layout {
    private float gap;
    private float verticalGap;
    private int verticalAlign;
    private float padding;

    public void setGap(float gap) { this.gap = gap; }
    public void setVerticalGap(float verticalGap) { this.verticalGap = verticalGap; }
    public void setVerticalAlign(int verticalAlign) { this.verticalAlign = verticalAlign; }
    public void setPadding(float padding) { this.padding = padding; }

    @Override
    public void apply(LayoutContainer container) {
        float height = 0f;
        for (DisplayObject child : container.getChildren()) {
            if (child.isVisible()) height = Math.max(height, child.getHeight());
        }
        float x = padding;
        for (DisplayObject child : container.getChildren()) {
            if (!child.isVisible()) continue;
            child.setX(x);
            float y = verticalAlign == 2 ? (height - child.getHeight()) / 2 : 0f;
            child.setY(padding + y);
            x += child.getWidth() + gap;
        }
        float width = x > padding ? x - gap + padding : 2 * padding;
        container.setSizeInternal(width, height + 2 * padding, false);
    }
}
