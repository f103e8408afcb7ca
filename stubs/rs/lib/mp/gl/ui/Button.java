// Stand-in for the maker's engine library (rs.lib.mp): a button with a text label and an icon, the
// icon before the label (align 1), after it (2) or above it (0).
package rs.lib.mp.gl.ui;

import layout.AnchorConstraint;
import rs.lib.mp.pixi.DisplayObject;
import text.TextLabel;

public class Button extends UiControl {
    public static final AnchorConstraint DEFAULT_FONT_STYLE = new AnchorConstraint("sans-serif", 16f);

    private final TextLabel label = new TextLabel(DEFAULT_FONT_STYLE);
    private DisplayObject icon;
    private float iconGap;
    private int iconAlign = 1;
    private boolean enabled = true;

    public Button() {
        setInteractive(true);
        addChild(label);
    }

    public TextLabel getLabel() { return label; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setIcon(DisplayObject icon) {
        if (this.icon != null) removeChild(this.icon);
        this.icon = icon;
        if (icon != null) addChild(icon);
        invalidate();
    }

    public void setIconGap(float gap) {
        iconGap = gap;
        invalidate();
    }

    public void setIconAlign(int align) {
        iconAlign = align;
        invalidate();
    }

    @Override
    protected void doLayout() {
        float iconWidth = icon == null ? 0f : icon.getWidth();
        float iconHeight = icon == null ? 0f : icon.getHeight();
        float gap = icon == null ? 0f : iconGap;
        float width;
        float height;
        if (iconAlign == 0) {
            width = Math.max(iconWidth, label.getWidth());
            height = iconHeight + gap + label.getHeight();
            if (icon != null) { icon.setX((width - iconWidth) / 2); icon.setY(0); }
            label.setX((width - label.getWidth()) / 2);
            label.setY(iconHeight + gap);
        } else {
            width = iconWidth + gap + label.getWidth();
            height = Math.max(iconHeight, label.getHeight());
            float labelX = iconAlign == 2 ? 0f : iconWidth + gap;
            label.setX(labelX);
            label.setY((height - label.getHeight()) / 2);
            if (icon != null) {
                icon.setX(iconAlign == 2 ? label.getWidth() + gap : 0f);
                icon.setY((height - iconHeight) / 2);
            }
        }
        setSizeInternal(width, height, false);
    }
}
