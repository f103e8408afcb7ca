// Stand-in for the maker's engine library (rs.lib.mp): a button. It shows a content control, or a
// text label with an icon before the label (align 1), after it (2) or above it (0), over the skin
// that doPickSkin() picks: the focused skin when focused, else the default one. It follows the
// pointer: a press that moves more than 8 px is a drag; a press released on it, not dragged, is its
// action (onAction, also named actionSignal and onClick) while it is enabled. Paddings surround the label and icon, the
// button is at least its minimum size.
package rs.lib.mp.gl.ui;

import layout.AnchorConstraint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.Texture;
import text.TextLabel;

public class Button extends UiControl implements Pressable {
    public static final AnchorConstraint DEFAULT_FONT_STYLE = new AnchorConstraint("sans-serif", 16f);
    private static final float DRAG_SLOP = 8f;

    private final UiControl content;
    private final TextLabel label = new TextLabel(DEFAULT_FONT_STYLE);
    private DisplayObject icon;
    private float iconGap;
    private int iconAlign = 1;
    private boolean enabled = true;
    private boolean pressed;
    private boolean buttonMode;
    private DisplayObject focusedSkin;
    private DisplayObject shownSkin;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    private float minWidth;
    private float minHeight;
    private String textAlphaKey;
    private String textColorKey;
    private Point pressPoint;
    private Point pointer;
    private int variant;
    private int state;
    private boolean iconOnly;
    private boolean hudReadConflict;
    public final Signal<Event> onAction = new Signal<>();
    /** Tells a change of state: 2 while pressed, 1 once released. */
    public final Signal<Event> stateSignal = new Signal<>();

    private final EventListener<RsMotionEvent> pointerListener = e -> {
        Point p = new Point(e.getX(), e.getY());
        globalToLocal(p, p);
        pointer = p;
        if (e.isDown()) {
            pressPoint = p;
            setState(2);
        } else if (e.isMove() && pressPoint != null && Math.abs(p.x - pressPoint.x) + Math.abs(p.y - pressPoint.y) > DRAG_SLOP) {
            pressPoint = null;
            dragged();
        } else if (e.isUp()) {
            if (pressPoint != null && enabled && isHit()) doAction();
            pressPoint = null;
            setState(1);
        }
    };

    public Button() {
        this(null);
    }

    public Button(UiControl content) {
        this.content = content;
        setInteractive(true);
        setFocusable(true);
        setDefaultSkin(new UiSkin());
        addChild(content != null ? content : label);
        getOnMotion().add(pointerListener);
    }

    public UiControl getContent() { return content; }
    public TextLabel getLabel() { return label; }

    public TextLabel requireLabel() { return label; }

    public void setText(String text) { setLabelText(text); }

    public int getState() { return state; }

    private void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        stateSignal.dispatch(new Event("state"));
    }

    /** Shows the icon without the label. */
    public boolean isIconOnly() { return iconOnly; }
    public void setIconOnly(boolean iconOnly) { this.iconOnly = iconOnly; label.setVisible(!iconOnly); invalidate(); }

    /** The landscape behind makes the HUD hard to read. */
    public boolean getHudReadConflict() { return hudReadConflict; }
    public void setHudReadConflict(boolean conflict) { hudReadConflict = conflict; }

    public void setLabelText(String text) {
        label.setText(text);
        invalidate();
    }

    public Signal<Event> getActionSignal() { return onAction; }
    public Signal<Event> getOnClick() { return onAction; }

    /** The button's action: tells the listeners of onAction. */
    protected void doAction() {
        onAction.dispatch(new Event("action"));
    }

    /** The look of the button among the theme's variants, 0 the default. */
    public int getVariant() { return variant; }
    public void setVariant(int variant) { this.variant = variant; invalidate(); }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean getButtonMode() { return buttonMode; }
    public void setButtonMode(boolean buttonMode) { this.buttonMode = buttonMode; }

    public float getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(float padding) { paddingLeft = padding; invalidate(); }
    public float getPaddingRight() { return paddingRight; }
    public void setPaddingRight(float padding) { paddingRight = padding; invalidate(); }
    public void setPaddingTop(float padding) { paddingTop = padding; invalidate(); }
    public void setPaddingBottom(float padding) { paddingBottom = padding; invalidate(); }

    public float getMinWidth() { return minWidth; }
    public void setMinWidth(float width) { minWidth = width; invalidate(); }
    public float getMinHeight() { return minHeight; }
    public void setMinHeight(float height) { minHeight = height; invalidate(); }

    public void setFontStyle(AnchorConstraint fontStyle) {
        label.setFontStyle(fontStyle);
        invalidate();
    }

    /** The label's alpha and colour are the UI manager's values of these names. */
    public void setTextAlphaKey(String key) { textAlphaKey = key; invalidate(); }
    public void setTextColorKey(String key) { textColorKey = key; invalidate(); }

    /** The theme's focus colour. */
    public int getFocusedColor() {
        return getStage() == null ? 0xFFFFFF : getStage().getUiManager().getColor("focusColor");
    }

    public boolean isPressed() { return pressed; }

    @Override
    public void setPressed(boolean pressed) {
        if (this.pressed == pressed) return;
        this.pressed = pressed;
        if (shownSkin instanceof Pressable) ((Pressable) shownSkin).setPressed(pressed);
        invalidateSkin();
    }

    /** True while the last pointer position lies on the button. */
    public boolean isHit() {
        return pointer != null && hitTest(pointer.x, pointer.y);
    }

    /** Called when a press turns into a drag. */
    protected void dragged() {
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        invalidateSkin();
    }

    public DisplayObject getFocusedSkin() { return focusedSkin; }
    public void setFocusedSkin(DisplayObject skin) { focusedSkin = skin; invalidateSkin(); }

    public void invalidateSkin() {
        invalidate();
    }

    protected DisplayObject doPickSkin() {
        return isFocused() && focusedSkin != null ? focusedSkin : getDefaultSkin();
    }

    public DisplayObject getIcon() { return icon; }

    /** The label's place in the button. */
    public DisplayObject getLayoutConstraint() { return label; }

    public void setIcon(Texture texture) {
        setIcon(new Sprite(texture));
    }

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

    public void setGap(float gap) {
        setIconGap(gap);
    }

    public void setIconAlign(int align) {
        iconAlign = align;
        invalidate();
    }

    @Override
    protected void doLayout() {
        if (content != null) {
            content.setSize(getWidth(), getHeight());
            content.validate();
        } else {
            layoutLabel();
        }
        if (getStage() != null) {
            UiManager uiManager = getStage().getUiManager();
            if (textAlphaKey != null) label.setAlpha(uiManager.getFloat(textAlphaKey));
            if (textColorKey != null) label.setColor(uiManager.getColor(textColorKey));
        }
        DisplayObject skin = doPickSkin();
        if (skin != shownSkin) {
            if (shownSkin != null) removeChild(shownSkin);
            shownSkin = skin;
            if (skin != null) addChildAt(skin, 0);
            if (skin instanceof Pressable) ((Pressable) skin).setPressed(pressed);
        }
        if (skin != null) skin.setSize(getWidth(), getHeight());
    }

    private void layoutLabel() {
        float iconWidth = icon == null ? 0f : icon.getWidth();
        float iconHeight = icon == null ? 0f : icon.getHeight();
        float labelWidth = iconOnly ? 0f : label.getWidth();
        float labelHeight = iconOnly ? 0f : label.getHeight();
        float gap = icon == null || iconOnly ? 0f : iconGap;
        float width;
        float height;
        if (iconAlign == 0) {
            width = Math.max(iconWidth, labelWidth);
            height = iconHeight + gap + labelHeight;
            if (icon != null) { icon.setX((width - iconWidth) / 2); icon.setY(0); }
            label.setX((width - labelWidth) / 2);
            label.setY(iconHeight + gap);
        } else {
            width = iconWidth + gap + labelWidth;
            height = Math.max(iconHeight, labelHeight);
            label.setX(iconAlign == 2 ? 0f : iconWidth + gap);
            label.setY((height - labelHeight) / 2);
            if (icon != null) {
                icon.setX(iconAlign == 2 ? labelWidth + gap : 0f);
                icon.setY((height - iconHeight) / 2);
            }
        }
        float outerWidth = Math.max(minWidth, paddingLeft + width + paddingRight);
        float outerHeight = Math.max(minHeight, paddingTop + height + paddingBottom);
        float dx = paddingLeft + (outerWidth - paddingLeft - width - paddingRight) / 2;
        float dy = paddingTop + (outerHeight - paddingTop - height - paddingBottom) / 2;
        label.setX(label.getX() + dx);
        label.setY(label.getY() + dy);
        if (icon != null) {
            icon.setX(icon.getX() + dx);
            icon.setY(icon.getY() + dy);
        }
        setSizeInternal(outerWidth, outerHeight, false);
    }
}
