// Stand-in for the maker's UI toolkit: a label control, a line of text over an optional background,
// with a padding around the text; it may act as a button (buttonMode) and tells whether the last
// pointer position lies on it. The renderer argument is not used: nothing is drawn.
package rs.lib.mp.ui;

import layout.AnchorConstraint;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;

public class TextLabel extends UiControl {
    private final text.TextLabel field;
    private DisplayObject background;
    private float padding;
    private boolean buttonMode;
    private Point pointer;

    private final EventListener<RsMotionEvent> pointerListener = e -> {
        Point p = new Point(e.getX(), e.getY());
        globalToLocal(p, p);
        pointer = p;
    };

    protected TextLabel(Object renderer) {
        this(renderer, null);
    }

    public TextLabel(Object renderer, AnchorConstraint fontStyle) {
        field = new text.TextLabel(fontStyle != null ? fontStyle : Button.DEFAULT_FONT_STYLE);
        if (fontStyle != null) field.setColor(fontStyle.getColor());
        addChild(field);
        getOnMotion().add(pointerListener);
    }

    /** The text field. */
    public text.TextLabel getTxt() { return field; }

    public String getText() { return field.getText(); }

    public void setText(String text) {
        field.setText(text);
        invalidate();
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

    public boolean getButtonMode() { return buttonMode; }
    public void setButtonMode(boolean buttonMode) { this.buttonMode = buttonMode; }

    public boolean isHit() {
        return pointer != null && hitTest(pointer.x, pointer.y);
    }

    @Override
    protected void doLayout() {
        field.setX(padding);
        field.setY(padding);
        float width = Float.isNaN(explicitWidth) ? field.getWidth() + 2 * padding : explicitWidth;
        float height = Float.isNaN(explicitHeight) ? field.getHeight() + 2 * padding : explicitHeight;
        setSizeInternal(width, height, false);
        if (background != null) background.setSize(getWidth(), getHeight());
    }
}
