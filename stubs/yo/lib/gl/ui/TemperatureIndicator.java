// Stand-in for the maker's GL UI library: the temperature of the moment's weather, which may
// expand to show more; it follows the weather's changes. Nothing is drawn; its size follows its text,
// and a new size has the control that holds it laid out again.
package yo.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiControl;
import text.TextLabel;
import yo.lib.mp.model.location.moment.MomentModel;

public class TemperatureIndicator extends UiControl {
    private final MomentModel momentModel;
    private final TextLabel text = new TextLabel(Button.DEFAULT_FONT_STYLE);
    private final EventListener<Event> weatherListener = e -> invalidate();
    private boolean expandable;

    public TemperatureIndicator(MomentModel momentModel) {
        this.momentModel = momentModel;
        addChild(text);
        momentModel.getWeather().getOnChange().add(weatherListener);
    }

    @Override
    protected void doDispose() {
        momentModel.getWeather().getOnChange().remove(weatherListener);
    }

    public boolean getExpandable() { return expandable; }
    public void setExpandable(boolean expandable) { this.expandable = expandable; }

    @Override
    protected void doLayout() {
        float t = momentModel.getWeather().getTemperature();
        text.setText(Float.isNaN(t) ? "?" : Math.round(t) + "°");
        float width = getWidth();
        setSizeInternal(text.getWidth(), text.getHeight(), false);
        // a new size is laid out by the control that holds it
        if (width != getWidth() && getParent() instanceof UiControl) ((UiControl) getParent()).invalidate();
    }
}
