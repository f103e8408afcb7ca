// Stand-in for the maker's UI toolkit: a slider control over its skin, a value between a minimum
// and a maximum shown after its label. Dragging along it sets the value from the pointer's place
// (onValueChange), releasing commits it (onValueCommit); setting the value also tells onValueChange.
package controls;

import layout.AnchorConstraint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import text.TextLabel;

public class Slider extends UiControl {
    public abstract static class ValueFormatter {
        public abstract String format(float value);
    }

    public abstract static class Formatter extends ValueFormatter {
    }

    public final Signal<Event> onValueChange = new Signal<>();
    public final Signal<Event> onValueCommit = new Signal<>();
    private final TextLabel text = new TextLabel(Button.DEFAULT_FONT_STYLE);
    private float min;
    private float max = 1f;
    private float value;
    private boolean enabled = true;
    private boolean dragging;
    private String label = "";
    private ValueFormatter formatter;

    private final EventListener<RsMotionEvent> pointerListener = e -> {
        if (!enabled) return;
        if (e.isDown()) dragging = true;
        if (!dragging) return;
        Point p = new Point(e.getX(), e.getY());
        globalToLocal(p, p);
        float ratio = Math.max(0f, Math.min(1f, p.x / getWidth()));
        setValue(min + ratio * (max - min));
        if (e.isUp()) {
            dragging = false;
            onValueCommit.dispatch(new Event("commit"));
        }
    };

    public Slider() {
        setInteractive(true);
        addChild(text);
        getOnMotion().add(pointerListener);
    }

    public Signal<Event> getOnChange() { return onValueChange; }

    public float getValue() { return value; }

    public void setValue(float value) {
        if (Float.compare(this.value, value) == 0) return;
        this.value = value;
        invalidate();
        onValueChange.dispatch(new Event("change"));
    }

    public void setMin(float min) { this.min = min; invalidate(); }
    public void setMax(float max) { this.max = max; invalidate(); }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setLabel(String label) { this.label = label; invalidate(); }
    public void setFormatter(ValueFormatter formatter) { this.formatter = formatter; invalidate(); }
    public void setFontStyle(AnchorConstraint fontStyle) { text.setFontStyle(fontStyle); invalidate(); }

    @Override
    protected void doLayout() {
        text.setText(label + (formatter != null ? formatter.format(value) : String.valueOf(value)));
        setSizeInternal(Float.isNaN(explicitWidth) ? text.getWidth() : explicitWidth, text.getHeight(), false);
    }
}
