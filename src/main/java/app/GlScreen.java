package app;

import hud.BaseHud;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Renderer;
import yo.lib.mp.gl.landscape.core.LandscapeContext;
import yo.lib.mp.gl.landscape.core.LandscapeView;

/**
 * The window's GL screen, on the stage: the landscape view with the HUD over it.
 */
public class GlScreen extends Container {
    private final Renderer renderer;
    private final LandscapeView landscapeView;
    private BaseHud hud;

    public GlScreen(Renderer renderer, LandscapeView landscapeView) {
        this.renderer = renderer;
        this.landscapeView = landscapeView;
        addChild(landscapeView);
    }

    public GlScreen getScreen() { return this; }
    public Renderer getRenderer() { return renderer; }
    public LandscapeView getLandscapeView() { return landscapeView; }
    public LandscapeView getLandscapeScene() { return landscapeView; }

    /** The landscape view shows, and changes, the landscape. */
    public LandscapeView getLandscapeController() { return landscapeView; }

    /** The landscapes' features, such as the egg hunt. */
    public LandscapeContext getFeatures() { return landscapeView.getContext(); }

    public BaseHud getHud() { return hud; }

    /** The landscape view and the HUD fill the screen. */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        landscapeView.setSize(width, height);
        if (hud != null) hud.setSize(width, height);
    }

    void setHud(BaseHud hud) {
        if (this.hud != null) removeChild(this.hud);
        this.hud = hud;
        addChild(hud);
        hud.setSize(getWidth(), getHeight());
    }
}
