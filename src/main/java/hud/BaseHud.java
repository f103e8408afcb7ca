package hud;

import app.AppWindow;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.Container;

/**
 * The heads-up display over the landscape, in the window: its controls, and the host of its
 * toasts.
 */
public class BaseHud extends UiControl {
    protected final AppWindow landscapeView;
    private final Container toastHost = new Container();

    public BaseHud(AppWindow window) {
        landscapeView = window;
        addChild(toastHost);
    }

    public Container getToastHost() { return toastHost; }
}
