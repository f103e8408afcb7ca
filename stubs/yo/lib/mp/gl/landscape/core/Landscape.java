// Stand-in for the maker's landscape renderer: a landscape, shown by id with its info, in a
// container of the landscape view; its main view has the horizon and an overlay whose alpha can be
// tweened. Nothing is drawn.
package yo.lib.mp.gl.landscape.core;

import animation.Tween;
import kotlin.Unit;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Container;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeViewInfo;

public class Landscape {
    /** The landscape's main view; it is its own content and overlay. */
    public class MainView {
        private final Container container = new Container();
        private float horizonY = Float.NaN;

        public MainView getContent() { return this; }
        public Container getContainer() { return container; }
        public float horizonY() { return horizonY; }
        public void setHorizonY(float y) { horizonY = y; }
        public MainView overlay() { return this; }

        public Tween alphaTween() {
            return new Tween(container::getAlpha, a -> { container.setAlpha(a); return Unit.INSTANCE; });
        }
    }

    /** A view of the landscape, with its info. */
    public static class View {
        private final LandscapeInfo info;

        public View(LandscapeInfo info) { this.info = info; }

        public LandscapeViewInfo getViewInfo() { return info.getDefaultView(); }
    }

    public final Signal<Event> onChange = new Signal<>();
    public final Signal<Event> onContentChange = new Signal<>();
    private final LandscapeInfo info;
    private final MainView mainView = new MainView();
    private boolean disposed;

    public Landscape(LandscapeInfo info) {
        this.info = info;
    }

    public String getId() { return info.getId(); }
    public LandscapeInfo getInfo() { return info; }
    public LandscapeInfo getMainInfo() { return info; }
    public MainView mainView() { return mainView; }
    public View getView() { return new View(info); }
    public boolean isDisposed() { return disposed; }
    public boolean isInitialised() { return true; }

    public void dispose() {
        disposed = true;
    }
}
