package app;

import android.app.Activity;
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
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The main screen's window, its stage side: the GL stage with the app's theme, the landscape view
 * and the HUD over it, the model of the location shown and its moment, and the callbacks through
 * which the HUD asks the screen for what only it can do.
 */
public class AppWindow {
    /** The location the window shows and the moment seen there. */
    public static class Model {
        public final Location location = new Location();
        public final MomentModel momentModel = new MomentModel(location, "window");

        public Location getLocation() { return location; }
        public MomentModel getMomentModel() { return momentModel; }
    }

    /** What the HUD hands on to the screen; the screen sets them. */
    public static class Callbacks {
        private Function1<String, Unit> onHint = text -> Unit.INSTANCE;
        private Function0<Unit> onEggHuntComplete = () -> Unit.INSTANCE;

        public Function1<String, Unit> getOnHint() { return onHint; }
        public void setOnHint(Function1<String, Unit> onHint) { this.onHint = onHint; }
        public Function0<Unit> getOnEggHuntComplete() { return onEggHuntComplete; }
        public void setOnEggHuntComplete(Function0<Unit> callback) { onEggHuntComplete = callback; }
    }

    /** The dialogs that the HUD asks the window for. */
    public class Dialogs {
        private static final int[] QUALITIES = {-1, 0, 1, 2};

        /** Lets the user pick a parallax quality, -1 for the landscape's own. */
        public Function2<Integer, IntCallback, Unit> getQualityPicker() {
            return (quality, callback) -> {
                String[] items = new String[QUALITIES.length];
                int checked = 0;
                for (int i = 0; i < QUALITIES.length; i++) {
                    items[i] = "Q" + (QUALITIES[i] == -1 ? "" : String.valueOf(QUALITIES[i]));
                    if (QUALITIES[i] == quality) checked = i;
                }
                new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, checked, (dialog, which) -> {
                        dialog.dismiss();
                        callback.onResult(QUALITIES[which]);
                    })
                    .show();
                return Unit.INSTANCE;
            };
        }
    }

    private final Activity activity;
    private final Dialogs dialogs = new Dialogs();
    public final Model model = new Model();
    private final Callbacks callbacks = new Callbacks();
    public final GlScreen gl;
    /** Moves the live moment on with the clock, so that a new day reaches its listeners. */
    private final Timer liveTimer = new Timer(60_000L, 0);

    public AppWindow(Activity activity) {
        this.activity = activity;
        UiManager uiManager = new UiManager(activity.getResources().getDisplayMetrics().density);
        YoStage stage = new YoStage(uiManager);
        uiManager.setTheme(new AndroidYoTheme(uiManager));
        Renderer renderer = new Renderer(stage);
        LandscapeView landscapeView = new LandscapeView(new LandscapeContext(renderer, new EggHuntModel()));
        landscapeView.getStyles().fontStyle = uiManager.getTheme().getDefaultFontStyle();
        gl = new GlScreen(renderer, landscapeView);
        stage.addChild(gl);
        gl.setHud(new hud.BaseHud(this));
        model.momentModel.setEnabled(true);
        liveTimer.getOnTick().add(e -> {
            if (model.momentModel.getMoment().isLive()) model.momentModel.getMoment().update();
        });
        liveTimer.start();
    }

    public Activity getActivity() { return activity; }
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
