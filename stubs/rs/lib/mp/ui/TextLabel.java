// Stand-in for the maker's UI toolkit: a label control, a line of text over an optional background,
// with a padding around the text. The renderer argument is not used: nothing is drawn.
package rs.lib.mp.ui;

import layout.AnchorConstraint;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.DisplayObject;

public class TextLabel extends UiControl {
    private final text.TextLabel field;
    private DisplayObject background;
    private float padding;

    public TextLabel(Object renderer, AnchorConstraint fontStyle) {
        field = new text.TextLabel(fontStyle);
        addChild(field);
    }

    public void setFontStyle(AnchorConstraint fontStyle) {
        field.setFontStyle(fontStyle);
        invalidate();
    }

    public void setPadding(float padding) {
        this.padding = padding;
        invalidate();
    }

    public void setBackground(DisplayObject background) {
        if (this.background != null) removeChild(this.background);
        this.background = background;
        if (background != null) addChildAt(background, 0);
        invalidate();
    }

    @Override
    protected void doLayout() {
        field.setX(padding);
        field.setY(padding);
        setSizeInternal(field.getWidth() + 2 * padding, field.getHeight() + 2 * padding, false);
        if (background != null) background.setSize(getWidth(), getHeight());
    }
}
