// Stand-in for the maker's UI toolkit: all children in a row, gap apart, hidden ones too, right to
// left in RTL locales (from x 0 leftwards); with autoSize the container takes the row's size.
package layout;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.ui.LayoutContainer;

public class HorizontalLayout extends Layout {
    private boolean autoSize;
    private float gap;

    public boolean getAutoSize() { return autoSize; }
    public void setAutoSize(boolean autoSize) { this.autoSize = autoSize; }
    public void setGap(float gap) { this.gap = gap; }

    @Override
    public void apply(LayoutContainer container) {
        boolean rtl = isRtl();
        float x = 0f;
        float height = 0f;
        for (DisplayObject child : container.getChildren()) {
            child.setX(rtl ? -x - child.getWidth() : x);
            child.setY(0f);
            x += child.getWidth() + gap;
            height = Math.max(height, child.getHeight());
        }
        if (autoSize) container.setSizeInternal(Math.max(0f, x - gap), height, false);
    }
}
