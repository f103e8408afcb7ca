package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import rs.lib.mp.thread.ThreadQueue;
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask;
import yo.app.view.ads.InterstitialController;
import android.view.ViewGroup;
import yo.lib.mp.gl.core.GlView;
import app.phone.PhoneScreen;
import hud.BaseHud;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import androidx.appcompat.app.AlertDialog;
import rs.lib.mp.gl.ui.UiManager;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.thread.ThreadController;
import time.Timer;
import yo.gl.AndroidYoTheme;
import yo.lib.mp.gl.core.YoStage;
import yo.lib.mp.gl.landscape.core.LandscapeContext;
import yo.lib.mp.gl.landscape.core.LandscapeView;
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationDelta;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.weather.LocationWeather;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The main screen's window, its stage side: the GL stage with the app's theme, the landscape view
 * and the HUD over it, the model of the location shown and its moment, and the callbacks through
 * which the HUD asks the screen for what only it can do.
 */
public class AppWindow {
    /**
     * The landscape shown first, and whenever the location's city has none or names no landscape
     * id.
     */
    private static final String DEFAULT_LANDSCAPE_ID = "com.yowindow.village";

    /** The location the window shows (the location manager's) and the moment seen there. */
    public static class Model {
        /**
         * Field order matters: location is read from the manager once, here, and the moment model
         * is built over that same object.
         */
        public final LocationManager locationManager = YoModel.locationManager;
        public final Location location = locationManager.getLocation();
        public final MomentModel momentModel = new MomentModel(location, "window");

        public LocationManager getLocationManager() { return locationManager; }
        public Location getLocation() { return location; }
        public MomentModel getMomentModel() { return momentModel; }
        public LocationWeather getLocationWeather() { return location.getWeather(); }
    }

    /** What the HUD hands on to the screen; the screen sets them. */
    public static class Callbacks {
        /**
         * Each callback starts as a no-op, so the HUD can call one before the screen sets it; the
         * double tap then counts as not taken.
         */
        private Function1<String, Unit> onHint = text -> Unit.INSTANCE;
        private Function0<Unit> onEggHuntComplete = () -> Unit.INSTANCE;
        private Function0<Unit> timeChangeHandler = () -> Unit.INSTANCE;
        private Function0<Boolean> doubleTouchHandler = () -> false;

        /** A tap on the location label: the screen lets the user change the time. */
        public Function0<Unit> timeChangeHandler() { return timeChangeHandler; }
        public void setTimeChangeHandler(Function0<Unit> handler) { timeChangeHandler = handler; }

        /** A double tap on the landscape; true when the screen took it. */
        public Function0<Boolean> doubleTouchHandler() { return doubleTouchHandler; }
        public void setDoubleTouchHandler(Function0<Boolean> handler) { doubleTouchHandler = handler; }

        public Function1<String, Unit> getOnHint() { return onHint; }
        public void setOnHint(Function1<String, Unit> onHint) { this.onHint = onHint; }
        public Function0<Unit> getOnEggHuntComplete() { return onEggHuntComplete; }
        public void setOnEggHuntComplete(Function0<Unit> callback) { onEggHuntComplete = callback; }
    }

    /** The screen's actions that the HUD's buttons run; the screen sets them. */
    public static class Actions {
        private Function0<Unit> reportWeather = () -> Unit.INSTANCE;

        public Function0<Unit> getReportWeather() { return reportWeather; }
        public void setReportWeather(Function0<Unit> action) { reportWeather = action; }
    }

    /** The screen's main (overflow) menu; the screen sets how it opens. */
    public static class MainMenu {
        public Function0<Unit> openCallback = () -> Unit.INSTANCE;

        public Function0<Unit> getOpenCallback() { return openCallback; }
        public void setOpenCallback(Function0<Unit> callback) { openCallback = callback; }
    }

    /** The move of the moment back to now; nothing is drawn, so it is never under way. */
    public static class LiveController {
        public boolean isLiveTransitionPending() { return false; }
    }

    /** The light of the landscape: dark at night. */
    public class Lighting {
        public boolean isDark() { return model.momentModel.isNight(); }
    }

    /** The volume of the landscape's sounds, 0 to 1. */
    public static class SoundController {
        private float volume = 1f;

        public void setVolume(float volume) { this.volume = volume; }
    }

    /** A TV remote's or a car's menu key opens the main menu. */
    public class MenuKeyController {
        /**
         * The remote's and the car's key run the same opener, read from mainMenu when pressed.
         */
        public void onMenuKey() { mainMenu.openCallback.invoke(); }
    }

    /** The dialogs that the HUD asks the window for. */
    public class Dialogs {
        /**
         * The item order of the dialog; the picked index maps back through this array.
         */
        private static final int[] QUALITIES = {-1, 0, 1, 2};

        /** Lets the user pick a parallax quality, -1 for the landscape's own. */
        public Function2<Integer, IntCallback, Unit> getQualityPicker() {
            return (quality, callback) -> {
                String[] items = new String[QUALITIES.length];
                // Stays on the first item, the landscape's own, when the quality matches none of
                // these.
                int checked = 0;
                for (int i = 0; i < QUALITIES.length; i++) {
                    // -1 is labelled "Q"; 0, 1 and 2 become "Q0", "Q1" and "Q2".
                    items[i] = "Q" + (QUALITIES[i] == -1 ? "" : String.valueOf(QUALITIES[i]));
                    if (QUALITIES[i] == quality) checked = i;
                }
                new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, checked, (dialog, which) -> {
                        // Picking an item closes the dialog at once, so no confirm button is
                        // needed.
                        dialog.dismiss();
                        callback.onResult(QUALITIES[which]);
                    })
                    .show();
                return Unit.INSTANCE;
            };
        }
    }

    /** The window's GL part on the screen: the stage's view, the landscape view and its loader. */
    /** The first-run flow: it asks for the home location, and is active from then on. */
    public static class OnboardingController {
        private boolean active;
        public boolean isActive() { return active; }
        /**
         * The fragment must be the app's MainFragment, or the cast throws; active stays true from
         * here on.
         */
        public void open(Fragment fragment) {
            active = true;
            ((app.home2.MainFragment) fragment).openLocationSearch(true);
        }
    }

    /** Capture of the stage (store screenshots, video) in pro builds; the stand-in renderer draws nothing to capture. */
    public static class CaptureController {
        public void start() {}
    }

    /**
     * Access to the window's GL parts; getLandscapeManager returns this host itself.
     */
    public class LandscapeHost {
        public final LandscapeLoader landscapeLoader = new LandscapeLoader();

        public GlView getStageView() { return glView; }
        public YoStage getStage() { return stage; }
        public LandscapeHost getLandscapeManager() { return this; }
        /** What the stage shows: the GL screen. */
        public GlScreen getRootContainer() { return gl; }
        public yo.lib.mp.gl.landscape.core.LandscapeContext getModel() { return gl.getLandscapeView().getLandscapeContext(); }
        public LandscapeLoader getLandscapeLoader() { return landscapeLoader; }
    }

    /** Loads landscapes and shows each loaded one in the landscape view. */
    public class LandscapeLoader {
        /**
         * The listener is added before start, so a task that finishes during start is still
         * handled.
         */
        public void load(Task task, boolean userAction) {
            task.onFinishSignal.add(e -> {
                // a load may run on a thread, as the task that a thread task builds
                Task loaded = task instanceof rs.lib.mp.task.ThreadTask ? ((rs.lib.mp.task.ThreadTask) task).getTask() : task;
                // A failed task, or one that is not a landscape load, leaves the shown landscape
                // as it is.
                if (task.isSuccess() && loaded instanceof LandscapeLoadTask) {
                    gl.getLandscapeView().setLandscape(((LandscapeLoadTask) loaded).getLandscape());
                }
            });
            task.start();
        }

        public void openLandscape(String landscapeId) {
            // Each call starts its own load; when two overlap, the one that finishes last is
            // shown.
            load(new LandscapeLoadTask(gl.getLandscapeView().getContext(), landscapeId), true);
        }
    }

    private final Activity activity;
    private final Fragment fragment;
    public final Signal<Object> onShowSplash = new Signal<>();
    public final Signal<Object> onVolumeChange = new Signal<>();
    public final Signal<Object> onAppReady = new Signal<>();
    public final ThreadController threadController = ThreadController.main;
    public final LandscapeHost landscapeHost = new LandscapeHost();
    public final InterstitialController interstitialController = new InterstitialController();
    public final SoundController soundController = new SoundController();
    public final MenuKeyController remoteController = new MenuKeyController();
    public final MenuKeyController carController = new MenuKeyController();
    public final ThreadQueue threadQueue = new ThreadQueue(ThreadController.main);
    /** The screen's root view and the input of its intent. */
    public View rootView;
    public Object activityInput;
    private Intent intent;
    /**
     * Set by start(); a preload that finishes before it makes no HUD.
     */
    private boolean started;
    private boolean glReady;
    private int activeOperationCount;
    private final Dialogs dialogs = new Dialogs();
    public final Model model = new Model();
    public final app.guide.GuideHost guideController = new app.guide.GuideHost(this);
    public final OnboardingController onboardingController = new OnboardingController();
    public final app.guide.TimeSwipeController homeController = new app.guide.TimeSwipeController(this);
    /** The tutorial's textures; the stand-in renderer draws none, so the task has nothing to load. */
    public final Task tutorialAtlasTask = new rs.lib.mp.task.DelayTask(0L);
    private final CaptureController storeShotsController = new CaptureController();
    private final CaptureController videoCaptureController = new CaptureController();
    private final app.home2.ChallengeFeature challengeFeature = new app.home2.ChallengeFeature();
    private final Callbacks callbacks = new Callbacks();
    private final Actions actions = new Actions();
    public final MainMenu mainMenu = new MainMenu();
    private final LiveController liveController = new LiveController();
    private final Lighting lighting = new Lighting();
    public final GlScreen gl;
    private final YoStage stage;
    private GlView glView;
    /** 0 the main screen; 2 and 3 the modes (such as an alarm's) that show no reporting. */
    private int mode;
    /** Moves the live moment on with the clock, so that a new day reaches its listeners. */
    private final Timer liveTimer = new Timer(60_000L, 0);
    /** The landscape of the location follows its switches and the changes of its info. */
    private final EventListener<DeltaEvent> locationListener = e -> {
        // Only a switch of location or a change of its info can change the landscape; other deltas
        // are ignored.
        LocationDelta delta = (LocationDelta) e.delta;
        if (delta.getSwitched() || delta.getInfo()) openLocationLandscape();
    };
    /**
     * The shown city's info changed, perhaps its landscape id, so the landscape is checked again.
     */
    private final EventListener<Event> locationInfoListener = e -> openLocationLandscape();
    /** The info whose landscape is shown: the city's of the location. */
    private LocationInfo landscapeLocationInfo;

    /** The window of the screen's fragment. */
    public AppWindow(Fragment fragment) {
        // The fragment must be attached here, or requireActivity throws.
        this(fragment.requireActivity(), fragment);
    }

    public AppWindow(Activity activity) {
        // Without a fragment getFragment is null, so the guide host, which needs the MainFragment,
        // cannot run its guides.
        this(activity, null);
    }

    private AppWindow(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // The UI is scaled by the display density, such as 2.0 on an xhdpi screen.
        UiManager uiManager = new UiManager(activity.getResources().getDisplayMetrics().density);
        stage = new YoStage(uiManager);
        uiManager.setColor("color", 0xFFFFFF);
        // The message bubble in GlScreen reads backgroundColor as its fill.
        uiManager.setColor("backgroundColor", 0x4876A5);
        uiManager.setColor("darkBackgroundColor", 0x1C2B3A);
        uiManager.setColor("focusColor", 0xFFB300);
        uiManager.setColor("minorColor", 0xAAAAAA);
        uiManager.setTheme(new AndroidYoTheme(uiManager));
        Renderer renderer = new Renderer(stage);
        LandscapeView landscapeView = new LandscapeView(new LandscapeContext(renderer, new EggHuntModel()));
        landscapeView.getStyles().fontStyle = uiManager.getTheme().getDefaultFontStyle();
        // The village shows at once, before any load finishes; its info is registered if missing.
        landscapeView.setLandscape(new Landscape(defaultLandscapeInfo()));
        gl = new GlScreen(renderer, landscapeView);
        stage.addChild(gl);
        // openCallback is read at each open, so a later setOpenCallback still takes effect.
        gl.setMenuOpener(() -> mainMenu.openCallback.invoke());
        model.momentModel.setEnabled(true);
        liveTimer.onTick.add(e -> {
            if (model.momentModel.getMoment().isLive()) model.momentModel.getMoment().update();
        });
        // The timer runs from construction, not only after onStart; onStop and dispose stop it.
        liveTimer.start();
    }

    public void start() {
        started = true;
    }

    /**
     * The load of what the screen shows; once it has loaded, the HUD is made over the landscape,
     * the splash goes and the app is ready.
     */
    public void setPreloadTask(Task task) {
        task.onFinishSignal.add(e -> {
            // A failed preload, or one that finishes before start(), leaves the window without a
            // HUD, and onAppReady never fires.
            if (!task.isSuccess() || !started) return;
            gl.setHud(new PhoneScreen(this));
            gl.getHud().preload();
            // Opened once here before the listener is added, so this first open is not repeated by
            // it.
            openLocationLandscape();
            model.location.getOnChange().add(locationListener);
            // Applied after the listener is added, so a location change that the input makes
            // reaches that listener.
            applyActivityInput();
            // Set before the signals, so their listeners see isGlReady as true.
            glReady = true;
            onShowSplash.dispatch(this);
            onAppReady.dispatch(this);
        });
    }

    /** The start's input (the activity's intent as read): its location, and the moment shows its day, or else its time. */
    private void applyActivityInput() {
        // Any other input, or none, leaves the location and the moment as they are.
        if (!(activityInput instanceof app.home2.ActivityInputParser)) return;
        app.home2.ActivityInputParser input = (app.home2.ActivityInputParser) activityInput;
        if (input.locationId != null) selectLocation(input.locationId, true);
        rs.lib.mp.time.Moment moment = model.momentModel.getMoment();
        // Zero means not given; a given day wins over a given time.
        if (input.date != 0) {
            moment.setLocalDay(input.date);
        } else if (input.time != 0) {
            moment.setLocalTime(input.time);
        }
        moment.apply();
    }

    /** Opens the landscape of the location's city, the village when it has none, unless it is shown. */
    private void openLocationLandscape() {
        LocationInfo info = model.location.getInfo();
        // No info gives no city, and so the village.
        LocationInfo cityInfo = info == null ? null : info.resolveCityInfo();
        // Only the shown city's info is listened to; the listener moves when the city changes and
        // stays when it is the same object.
        if (landscapeLocationInfo != cityInfo) {
            if (landscapeLocationInfo != null) landscapeLocationInfo.getOnChange().remove(locationInfoListener);
            landscapeLocationInfo = cityInfo;
            if (cityInfo != null) cityInfo.getOnChange().add(locationInfoListener);
        }
        String landscapeId = cityInfo == null || cityInfo.getLandscapeId() == null ? DEFAULT_LANDSCAPE_ID : cityInfo.getLandscapeId();
        Landscape shown = gl.getLandscapeView().getLandscape();
        // No reload when the id already shows, so info changes that keep the landscape load
        // nothing.
        if (shown == null || !landscapeId.equals(shown.getId())) landscapeHost.landscapeLoader.openLandscape(landscapeId);
    }

    /** Shown: the frame clock runs. */
    public void onResume() {
        // Before the preload has made the HUD there is no frame clock to start.
        if (gl.getHud() != null) gl.getHud().engine().ticker().start();
    }

    public void onPause() {
        if (gl.getHud() != null) gl.getHud().engine().ticker().stop();
    }

    /** Started: the live moment follows the clock. */
    public void onStart() {
        liveTimer.start();
    }

    public void onStop() {
        liveTimer.stop();
    }

    /** The app went to the background; the screen stops its clocks when it pauses. */
    public void onApplicationPause() {
        onPause();
    }

    /** A dialog over the screen takes the touches meanwhile. */
    public void onDialogShown(boolean modal) {
        // Modal or not, the HUD takes no touches until the dialog is dismissed.
        if (gl.getHud() != null) gl.getHud().setInteractive(false);
    }

    public void onDialogDismissed(boolean modal) {
        if (gl.getHud() != null) gl.getHud().setInteractive(true);
    }

    /** Another activity opens over the screen, and back. */
    public void onActivityLaunchStart() {
        onPause();
    }

    public void onActivityLaunchEnd() {
        onResume();
    }

    /** The screen's operations under way (activities and their results). */
    public void setActiveOperationCount(int count) {
        activeOperationCount = count;
    }

    /** The activity's event; the stage has nothing to do with it. */
    public void handleActivityEvent() {
    }

    /** Back: the stage takes none; the screen's fragment does. */
    public boolean onBackPressed() {
        return false;
    }

    /** The weather of the window's location is loaded again; all that show it read it then. */
    public void reloadWeather() {
        model.getLocation().getWeather().load();
    }

    public void dispose() {
        // Drops every listener this window added and stops its timer, so none fires into a
        // disposed HUD or moment model.
        liveTimer.stop();
        model.location.getOnChange().remove(locationListener);
        if (landscapeLocationInfo != null) landscapeLocationInfo.getOnChange().remove(locationInfoListener);
        if (gl.getHud() != null) gl.getHud().dispose();
        model.momentModel.dispose();
    }

    /** The HUD is made and loaded. */
    public boolean isGlReady() { return glReady; }

    /** The intent that the screen got; the screen's fragment handles what it asks for. */
    public void handleIntent(Intent intent) { this.intent = intent; }

    /** The window shows the location from now on; not one whose info it lacks. */
    public void selectLocation(String locationId, boolean userAction) {
        // The id is resolved for the lookup only; the id as given is the one selected. Without
        // info, the location stays and a line is logged.
        if (yo.lib.mp.model.location.LocationInfoCollection.INSTANCE.getOrNull(model.locationManager.resolveId(locationId)) == null) {
            core.Log.info("AppWindow", "no info of location " + locationId + ", not selected");
            return;
        }
        model.locationManager.selectLocation(locationId, false);
    }

    public void selectLandscape(String landscapeId, boolean userAction) {
        landscapeHost.landscapeLoader.openLandscape(landscapeId);
    }

    public Fragment getFragment() { return fragment; }
    public ThreadController getThreadController() { return threadController; }
    public app.guide.TimeSwipeController getHomeController() { return homeController; }
    public CaptureController getStoreShotsController() { return storeShotsController; }
    public CaptureController getVideoCaptureController() { return videoCaptureController; }
    public app.home2.ChallengeFeature getChallengeFeature() { return challengeFeature; }
    public Context getDialogContext() { return activity; }
    public Context getAndroidContext() { return activity; }
    public Context getContext() { return activity; }
    public LandscapeHost getLandscapeController() { return landscapeHost; }

    /** The landscape shown until another is loaded: the village. */
    private static LandscapeInfo defaultLandscapeInfo() {
        // Registering the village in the shared collection makes later lookups of its id find this
        // same info.
        LandscapeInfo info = LandscapeInfoCollection.INSTANCE.get(DEFAULT_LANDSCAPE_ID);
        if (info == null) {
            info = new LandscapeInfo(DEFAULT_LANDSCAPE_ID);
            info.getManifest().setName("Village");
            LandscapeInfoCollection.INSTANCE.put(info);
        }
        return info;
    }

    /** Shows the stage in the layout: its view takes the layout's size, and touches and keys. */
    public void attach(ViewGroup layout) {
        // Each attach makes a new GlView; the view reports the surface size through resize.
        glView = new GlView(activity, stage, this::resize);
        layout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public GlView getGlView() { return glView; }

    /** The GL surface has this size: the stage and all on it take it. */
    public void resize(float width, float height) {
        // The stage first, then the screen, which sizes the landscape view and the HUD.
        gl.getStage().setSize(width, height);
        gl.setSize(width, height);
    }

    public Activity getActivity() { return activity; }
    public Callbacks callbacks() { return callbacks; }
    public Actions getActions() { return actions; }
    public LiveController getLiveController() { return liveController; }
    public Lighting getLighting() { return lighting; }
    public Renderer renderer() { return gl.getRenderer(); }
    public Model getLocationModel() { return model; }

    /** The landscape's model: the moment model of the location shown. */
    public Model getLandscape() { return model; }

    public AppWindow getUi() { return this; }
    public BaseHud getHomeScreen() { return gl.getHud(); }

    public int getMode() { return mode; }
    /**
     * The same value as getMode.
     */
    public int getScreenMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public Model getModel() { return model; }
    public Callbacks getCallbacks() { return callbacks; }
    public GlScreen getGl() { return gl; }
    public Dialogs getDialogs() { return dialogs; }

    /** The window's GL side, its screen on the stage. */
    public GlScreen getStage() { return gl; }

    /** The window's thread; the main looper. */
    public ThreadController getThread() { return ThreadController.main; }

    /** The thread of the model; the main looper. */
    public ThreadController getModelThread() { return ThreadController.main; }
}
