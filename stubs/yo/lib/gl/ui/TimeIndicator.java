// Stand-in for the maker's GL UI library: the clock of the HUD, the moment's local time with its
// date when shown, in a label that may animate its columns; it follows its moment's changes.
// Nothing is drawn; its size follows its text and onResize tells when it changes.
package yo.lib.gl.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.time.Moment;
import text.TextLabel;

public class TimeIndicator extends UiControl {
    /** The text of the time and, when visible, the date. */
    public class TimeLabel {
        private boolean dateVisible;
        private boolean animateColumn;

        public boolean isDateVisible() { return dateVisible; }

        public void setDateVisible(boolean visible) {
            if (dateVisible == visible) return;
            dateVisible = visible;
            invalidate();
        }

        public boolean isAnimateColumn() { return animateColumn; }
        public void setAnimateColumn(boolean animate) { animateColumn = animate; }
    }

    public final Signal<Event> onResize = new Signal<>();
    public final TimeLabel timeLabel = new TimeLabel();
    private final Moment moment;
    private final TextLabel text = new TextLabel(Button.DEFAULT_FONT_STYLE);
    private final EventListener<Event> momentListener = e -> invalidate();
    private boolean hudReadConflict;

    public TimeIndicator(Moment moment) {
        this.moment = moment;
        addChild(text);
        moment.onChange.add(momentListener);
    }

    @Override
    protected void doDispose() {
        moment.onChange.remove(momentListener);
    }

    public TimeLabel getTimeLabel() { return timeLabel; }
    public void setHudReadConflict(boolean conflict) { hudReadConflict = conflict; }

    public String getText() { return text.getText(); }

    @Override
    protected void doLayout() {
        SimpleDateFormat format = new SimpleDateFormat(timeLabel.dateVisible ? "EEE d MMM HH:mm" : "HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        text.setText(format.format(new Date(moment.getLocalTimeMs())));
        float width = getWidth();
        setSizeInternal(text.getWidth(), text.getHeight(), false);
        if (width != getWidth()) onResize.dispatch(new Event("resize"));
    }
}
