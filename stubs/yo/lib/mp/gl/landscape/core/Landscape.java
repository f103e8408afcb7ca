// Stand-in for the maker's landscape renderer: a landscape, shown by id with its info; nothing is
// drawn.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.landscape.LandscapeInfo;

public class Landscape {
    public final Signal<Event> onChange = new Signal<>();
    private final LandscapeInfo info;

    public Landscape(LandscapeInfo info) {
        this.info = info;
    }

    public String getId() { return info.getId(); }
    public LandscapeInfo getInfo() { return info; }
}
