// Stand-in for the maker's landscape renderer: the view that shows the current landscape over the
// stage, with a content layer for what is shown over the landscape and the styles of its texts; it
// tells when another landscape is shown. Nothing is drawn.
package yo.lib.mp.gl.landscape.core;

import layout.AnchorConstraint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.Container;

public class LandscapeView extends UiControl {
    public static class Styles {
        public AnchorConstraint fontStyle;
    }

    public final Signal<Event> onLandscapeChange = new Signal<>();
    private final LandscapeContext context;
    private final Container content = new Container();
    private final Styles styles = new Styles();
    private Landscape landscape;

    public LandscapeView(LandscapeContext context) {
        this.context = context;
        addChild(content);
    }

    public LandscapeContext getContext() { return context; }
    public LandscapeContext getModel() { return context; }
    public Container getContent() { return content; }
    public Styles getStyles() { return styles; }

    public Landscape getLandscape() { return landscape; }

    public void setLandscape(Landscape landscape) {
        this.landscape = landscape;
        onLandscapeChange.dispatch(new Event("landscapeChange"));
        context.getState().onChange.dispatch(new Event("stateChange"));
    }
}
