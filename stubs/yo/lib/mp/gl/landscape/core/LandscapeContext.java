// Stand-in for the maker's landscape renderer: what the landscapes of a view share, the renderer,
// the app's egg hunt, whose eggs hide in the landscapes, and the state of what is shown, which
// tells when it changes.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Renderer;
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel;

public class LandscapeContext {
    public static class State {
        public final Signal<Event> onChange = new Signal<>();
    }

    public final Renderer renderer;
    private final EggHuntModel eggHuntModel;
    private final State state = new State();
    private LandscapeView view;

    public LandscapeContext(Renderer renderer, EggHuntModel eggHuntModel) {
        this.renderer = renderer;
        this.eggHuntModel = eggHuntModel;
    }

    public EggHuntModel getEggHuntModel() { return eggHuntModel; }
    public EggHuntModel getEggHunt() { return eggHuntModel; }
    public State getState() { return state; }
    public LandscapeView getLandscapeView() { return view; }
    public LandscapeView getLandscapeManager() { return view; }

    void setView(LandscapeView view) { this.view = view; }
}
