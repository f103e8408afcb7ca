// Stand-in for the maker's HUD framework: the base of the heads-up display over the landscape, in
// the window. It holds the HUD's content (which can be swiped aside), its status bar, swipe area,
// debug monitor and toast host, the panels of the engine's HUD (which this build does not show),
// the day shown (the days from today to the window moment's day), the view mode, and the slots
// of the top label and the forecast and time bar controllers that the app's HUD fills. The window
// preloads it, which runs doPreload(); disposing it runs doBeforeChildrenDispose() first.
package hud;

import app.AppWindow;
import app.GlScreen;
import app.menu.MenuController;
import app.menu.ToolbarController;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.ui.Button;
import rs.lib.mp.gl.ui.SwipeController;
import rs.lib.mp.gl.ui.UiControl;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.Moment;
import rs.lib.mp.ui.TextLabel;
import time.DateUtils;
import time.Ticker;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.gl.landscape.core.LandscapeView;

public abstract class BaseHud extends UiControl {
    /** The HUD's content: page 0 shows it, page 1 has it swiped aside. */
    public static class Content extends UiControl {
        public final SwipeController swipeController = new SwipeController();
        private boolean swipeEnabled;
        private int contentTop;

        public SwipeController getSwipeController() { return swipeController; }
        public boolean isSwipeEnabled() { return swipeEnabled; }
        public void setSwipeEnabled(boolean enabled) { swipeEnabled = enabled; }
        public int getContentTop() { return contentTop; }
        public void setContentTop(int top) { contentTop = top; }

        /** Brings the HUD back. */
        public void show() { swipeController.setCurrentPage(0); }
    }

    /** The bar of the time and the status icons, centred where it is laid out. */
    public static class StatusBarController {
        private final Container view = new Container();

        public Container getView() { return view; }

        public void layout(int centerX, float y) {
            view.setX(centerX - view.getWidth() / 2);
            view.setY(y);
        }
    }

    /** The bar of a notice from the server; this build has none to show. */
    public static class NotificationController {
        public DisplayObject getView() { return null; }
    }

    /** Where a swipe down moves the HUD: the top part and how far. */
    public static class SwipeArea {
        private float topHeight;
        private int maxOffset;

        public float getTopHeight() { return topHeight; }
        public void setTopHeight(float height) { topHeight = height; }
        public int getMaxOffset() { return maxOffset; }
        public void setMaxOffset(int offset) { maxOffset = offset; }
    }

    /** A panel of the engine's own HUD; this build shows none, they only hold their state. */
    public static class Panel extends Container {
        public Panel content() { return this; }
        public Panel surface() { return this; }
        public Panel controller() { return this; }
        public Panel animator() { return this; }
        public void tick(float delta) { }
        public void stop() { }
    }

    /** The engine that runs the HUD: its frame clock. */
    public static class Engine {
        private final Ticker ticker = new Ticker();

        public Ticker ticker() { return ticker; }
    }

    protected final AppWindow landscapeView;
    protected final Content container = new Content();
    protected final StatusBarController statusBarController = new StatusBarController();
    protected final NotificationController notificationController = new NotificationController();
    protected final Container nanoMonitor = new Container();
    protected final SwipeArea swipeArea = new SwipeArea();
    protected final Point tempPoint = new Point();
    protected final Signal<Object> clickEvent = new Signal<>();
    protected TextLabel topLabel;
    protected MenuController menuController;
    protected ToolbarController toolbarController;
    public float spacing;
    public float horizontalMargin;
    protected boolean wasResized;
    private final Container toastHost = new Container();
    private final Engine engine = new Engine();
    private final Panel timePanel = new Panel();
    private final Panel controlPanel = new Panel();
    private final Panel hudController = new Panel();
    private final Panel bottomPanel = new Panel();
    private Button installedButton;
    private int viewMode;
    private int dayIndex;
    private boolean loaded;
    private boolean hudReadConflict;

    private final EventListener<Event> momentListener = e -> {
        Moment moment = getModel().getMomentModel().getMoment();
        long today = DateUtils.INSTANCE.getDayStart(DateUtils.INSTANCE.getLocalNow(moment.getTimeZone()));
        setDayIndex((int) DateUtils.INSTANCE.daysBetween(moment.getLocalDay(), today));
    };

    public BaseHud(AppWindow window) {
        landscapeView = window;
        addChild(container);
        addChild(toastHost);
        window.getModel().getMomentModel().getOnChange().add(momentListener);
    }

    public AppWindow getHost() { return landscapeView; }
    public AppWindow getAppWindow() { return landscapeView; }
    public AppWindow getContext() { return landscapeView; }
    public AppWindow context() { return landscapeView; }
    public AppWindow.Model getModel() { return landscapeView.getModel(); }
    public GlScreen getGlScreen() { return landscapeView.getGl(); }

    /** The landscape view, which holds, controls and moves the landscape. */
    public LandscapeView model() { return landscapeView.getGl().getLandscapeView(); }
    public LandscapeView getLandscapeController() { return model(); }
    public LandscapeView getLandscapeHolder() { return model(); }
    public LandscapeView getLandscapePanel() { return model(); }

    public Landscape currentLandscape() { return model().getLandscape(); }

    public Content getContainer() { return container; }
    public Content getContent() { return container; }
    public Content getSwipeView() { return container; }
    public Container getToastHost() { return toastHost; }
    public Container statusBar() { return statusBarController.getView(); }
    public Engine engine() { return engine; }
    public Panel timePanel() { return timePanel; }
    public Panel controlPanel() { return controlPanel; }
    public Panel hudController() { return hudController; }
    public Panel bottomPanel() { return bottomPanel; }

    /** The button that the HUD's buttons take their look from. */
    public void installButton(Button button) { installedButton = button; }

    public int getMode() { return landscapeView.getMode(); }
    public int getViewMode() { return viewMode; }
    public void setViewMode(int mode) { viewMode = mode; invalidate(); }
    public boolean getHudReadConflict() { return hudReadConflict; }
    public boolean isLoaded() { return loaded; }

    public int getDayIndex() { return dayIndex; }
    public void setDayIndex(int dayIndex) { this.dayIndex = dayIndex; }

    @Override
    public void setSize(float width, float height) {
        if (width != getWidth() || height != getHeight()) wasResized = true;
        super.setSize(width, height);
    }

    @Override
    public void validate() {
        super.validate();
        wasResized = false;
    }

    /** Loads the HUD: its controls are made in doPreload(). */
    public void preload() {
        Task task = new Task() {
            @Override
            protected void doStart() {
                done();
            }
        };
        doPreload(task);
        task.start();
        loaded = true;
        invalidateAll();
    }

    protected void doPreload(Task preloadTask) { }

    /** The landscape or its content changed: the HUD is laid out again. */
    protected void rebuildControllers() { invalidateAll(); }

    protected void onResume() { }
    protected void onUpdate(float delta) { }
    protected void updateInspectorLayout(float pointerOffset, boolean invert) { }
    protected void doBeforeChildrenDispose() { }

    @Override
    protected void doDispose() {
        doBeforeChildrenDispose();
        landscapeView.getModel().getMomentModel().getOnChange().remove(momentListener);
        super.doDispose();
    }
}
