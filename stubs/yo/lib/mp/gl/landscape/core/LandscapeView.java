// Stand-in for the maker's landscape renderer: the view that shows the current landscape over the
// stage; it tells when another landscape is shown. Nothing is drawn.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Container;

public class LandscapeView extends Container {
    public final Signal<Event> onLandscapeChange = new Signal<>();
    private final LandscapeContext context;
    private Landscape landscape;

    public LandscapeView(LandscapeContext context) {
        this.context = context;
    }

    public LandscapeContext getContext() { return context; }
    public LandscapeContext getModel() { return context; }

    public Landscape getLandscape() { return landscape; }

    public void setLandscape(Landscape landscape) {
        this.landscape = landscape;
        onLandscapeChange.dispatch(new Event("landscapeChange"));
    }
}
