// Stand-in for the maker's landscape renderer: what the landscapes of a view share, the renderer
// and the app's egg hunt, whose eggs hide in the landscapes.
package yo.lib.mp.gl.landscape.core;

import rs.lib.mp.pixi.Renderer;
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel;

public class LandscapeContext {
    public final Renderer renderer;
    private final EggHuntModel eggHuntModel;

    public LandscapeContext(Renderer renderer, EggHuntModel eggHuntModel) {
        this.renderer = renderer;
        this.eggHuntModel = eggHuntModel;
    }

    public EggHuntModel getEggHuntModel() { return eggHuntModel; }
    public EggHuntModel getEggHunt() { return eggHuntModel; }
}
