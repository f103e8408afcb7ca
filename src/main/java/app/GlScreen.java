package app;

import app.parallax.SpeechBubble;
import hud.BaseHud;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.UiManager;
import yo.gl.AndroidYoTheme;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Renderer;
import yo.lib.mp.gl.landscape.core.LandscapeContext;
import yo.lib.mp.gl.landscape.core.LandscapeView;

/**
 * The window's GL screen, on the stage: the landscape view with the HUD over it.
 */
public class GlScreen extends Container {
    /** The main menu as the stage shows it on touchless builds: it opens the screen's menu. */
    public class OverflowMenu {
        private boolean open;

        public boolean isOpen() { return open; }

        public void open() {
            open = true;
            // Without an opener the menu counts as open, yet nothing is shown.
            if (menuOpener != null) menuOpener.run();
        }
    }

    /** The bar over the stage on touchless builds, with its menu button. */
    public static class TopBar {
        public final Button menuButton = new Button();
    }

    public final OverflowMenu overflowMenu = new OverflowMenu();
    public final TopBar topBar = new TopBar();
    private Runnable menuOpener;
    /**
     * Empty until set, so a bubble made first shows no text.
     */
    private String messageText = "";

    private final Renderer renderer;
    private final LandscapeView landscapeView;
    private BaseHud hud;

    public GlScreen(Renderer renderer, LandscapeView landscapeView) {
        this.renderer = renderer;
        this.landscapeView = landscapeView;
        // The landscape view is the first child, so a HUD added later draws over it.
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

    void setMenuOpener(Runnable opener) { menuOpener = opener; }

    /** The text of the next message bubble. */
    public void setMessageText(String text) { messageText = text; }

    /** A bubble of the message text over the landscape, for a few seconds once started. */
    public SpeechBubble createMessageBubble() {
        UiManager uiManager = getStage().getUiManager();
        SpeechBubble bubble = new SpeechBubble((AndroidYoTheme) uiManager.getTheme(), this);
        bubble.textField().setText(messageText);
        // Centred across and a third down: on a 1080 by 1920 screen, at 540, 640; it lives 4000
        // ms.
        bubble.setAnchorX(getWidth() / 2);
        bubble.setAnchorY(getHeight() / 3);
        bubble.setBackgroundColor(uiManager.getColor("backgroundColor"));
        bubble.setLifetime(4000L);
        return bubble;
    }

    /** The landscape view and the HUD fill the screen. */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        landscapeView.setSize(width, height);
        // Before setHud there is no HUD; setHud sizes it when it comes.
        if (hud != null) hud.setSize(width, height);
    }

    void setHud(BaseHud hud) {
        // The old HUD leaves the screen but is not disposed here.
        if (this.hud != null) removeChild(this.hud);
        this.hud = hud;
        addChild(hud);
        // Takes the current size, so a HUD set after a resize still fills the screen.
        hud.setSize(getWidth(), getHeight());
    }
}
