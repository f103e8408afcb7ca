// Stand-in for the maker's engine library (rs.lib.mp): a control's background that tints its
// image, or itself when it has none, with a colour and an alpha, each a fixed value or a named
// value of the UI manager, and other ones while the control is pressed (the normal ones when none
// are given). The value or name set last counts.
package rs.lib.mp.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;

public class ColoredSkin extends UiSkin implements Pressable {
    private final DisplayObject image;
    private final Value color = new Value(0xFFFFFF);
    private final Value alpha = new Value(1f);
    private final Value pressedColor = new Value(null);
    private final Value pressedAlpha = new Value(null);
    private boolean pressed;
    private final EventListener<Event> styleListener = e -> update();

    public ColoredSkin() {
        this(null);
    }

    public ColoredSkin(DisplayObject image) {
        this.image = image;
        if (image != null) addChild(image);
    }

    public void setColor(int value) { color.set(value); update(); }
    public void setColorKey(String key) { color.setKey(key); update(); }
    public void setAlpha(float value) { alpha.set(value); update(); }
    public void setAlphaKey(String key) { alpha.setKey(key); update(); }
    public void setPressedColorKey(String key) { pressedColor.setKey(key); update(); }
    public void setPressedAlpha(float value) { pressedAlpha.set(value); update(); }
    public void setPressedAlphaKey(String key) { pressedAlpha.setKey(key); update(); }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        update();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (image != null) image.setSize(width, height);
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        requireStage().getUiManager().getOnStyleChange().add(styleListener);
        update();
    }

    @Override
    protected void doStageRemoved() {
        requireStage().getUiManager().getOnStyleChange().remove(styleListener);
        super.doStageRemoved();
    }

    private void update() {
        // named values wait for the stage's UI manager
        UiManager uiManager = getStage() == null ? null : getStage().getUiManager();
        Value c = pressed && pressedColor.isSet() ? pressedColor : color;
        Value a = pressed && pressedAlpha.isSet() ? pressedAlpha : alpha;
        if (c.key == null || uiManager != null) {
            int tint = c.key != null ? uiManager.getColor(c.key) : ((Number) c.value).intValue();
            if (image != null) image.setColor(tint); else super.setColor(tint);
        }
        if (a.key == null || uiManager != null) {
            float opacity = a.key != null ? uiManager.getFloat(a.key) : ((Number) a.value).floatValue();
            if (image != null) image.setAlpha(opacity); else super.setAlpha(opacity);
        }
    }

    private static final class Value {
        String key;
        Object value;

        Value(Object value) { this.value = value; }

        void set(Object value) { this.value = value; key = null; }
        void setKey(String key) { this.key = key; }
        boolean isSet() { return key != null || value != null; }
    }
}
