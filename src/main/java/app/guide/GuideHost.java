package app.guide;

import android.app.Activity;

import app.AppWindow;
import app.home2.MainFragment;
import controller.Controller;
import rs.lib.mp.event.EventListener;

/**
 * Runs the window's guides, one at a time. After app-ready, startAutoGuides starts the first guide
 * whose own rule says that it is needed.
 */
public class GuideHost {
    private final AppWindow win;
    private Controller currentGuide;
    private final EventListener<Object> finishListener = value -> {
        if (value == currentGuide) currentGuide = null;
    };

    public GuideHost(AppWindow win) {
        this.win = win;
    }

    public AppWindow getWin() { return win; }

    public MainFragment getMainFragment() { return (MainFragment) win.getFragment(); }

    public Controller getCurrentGuide() { return currentGuide; }

    public void startGuide(Controller guide) {
        if (currentGuide != null) currentGuide.cancel();
        currentGuide = guide;
        guide.onFinished.add(finishListener);
        guide.start();
    }

    public void startAutoGuides() {
        if (currentGuide != null) return;
        Activity activity = getMainFragment().requireActivity();
        BaseController guide = null;
        if (AndroidQMigrationGuide.needsMigrationGuide(activity)) {
            guide = new AndroidQMigrationGuide(this);
        } else if (BackgroundLocationGuide.needsLocationGuide(activity)) {
            guide = new BackgroundLocationGuide(this);
        } else if (FlexibleAppUpdateGuide.needsUpdate()) {
            guide = new FlexibleAppUpdateGuide(this);
        } else if (TemperatureNotificationPrompt.Companion.canShow()) {
            guide = new TemperatureNotificationPrompt(this);
        }
        if (guide != null) startGuide(guide);
    }

    public void dispose() {
        if (currentGuide != null) currentGuide.cancel();
        currentGuide = null;
    }
}
