/*
 * Keeps one guide at a time in currentGuide: startGuide cancels the running guide and starts the
 * new one, unless the running one is a blocking BaseController. A listener on each started guide's
 * onFinished clears currentGuide when that guide ends. startAutoGuides tests its conditions in a
 * fixed order and starts the first guide that applies, so an earlier condition wins over every
 * later one. dispose cancels whatever guide is running.
 */
package app.guide;

import android.app.Activity;

import app.AppWindow;
import app.home2.MainFragment;
import controller.Controller;
import permission.NotificationPermission;
import session.AppSession;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.model.BillingModel;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;
import rs.lib.mp.event.EventListener;

/**
 * Runs the window's guides, one at a time. After app-ready, startAutoGuides starts the first guide
 * whose own rule says that it is needed: the restored licence, the storage migration, background
 * location, an app update, the missing status-bar temperature, the egg hunt's welcome, the trial of
 * the shown landscape, the time-swipe tutorial, the open-any-landscape promo.
 */
public class GuideHost {
    private final AppWindow win;
    private Controller currentGuide;
    /**
     * Clears only when the finished guide is still the current one, so a replaced guide that ends
     * late cannot clear the slot of the guide that took its place.
     */
    private final EventListener<Object> finishListener = value -> {
        if (value == currentGuide) currentGuide = null;
    };

    public GuideHost(AppWindow win) {
        this.win = win;
    }

    public AppWindow getWin() { return win; }

    public MainFragment getMainFragment() { return (MainFragment) win.getFragment(); }

    public Controller getCurrentGuide() { return currentGuide; }

    /** Starts the guide in place of the current one, unless the current one is blocking. */
    public void startGuide(Controller guide) {
        // A guide refused here is dropped, not queued; it is never started.
        if (currentGuide instanceof BaseController && ((BaseController) currentGuide).isBlocking) return;
        // The running guide is cancelled before the new one takes the slot, so two guides never
        // run at once.
        if (currentGuide != null) currentGuide.cancel();
        currentGuide = guide;
        guide.onFinished.add(finishListener);
        guide.start();
    }

    public void startAutoGuides() {
        // Does nothing while any guide runs, so an automatic guide never replaces a running one,
        // blocking or not.
        if (currentGuide != null) return;
        Activity activity = getMainFragment().requireActivity();
        BillingModel billing = YoModel.licenseManager.getBillingModel();
        EggHuntModel eggHunt = win.getLandscapeController().getModel().getEggHunt();
        Landscape landscape = win.gl.getLandscapeView().getLandscape();
        String offer = "temperatureNotificationMissing";
        long nextOffer = GeneralOptions.INSTANCE.getNextOfferLaunchCount(offer);
        Controller guide = null;
        if (billing.isUnlockedForPeople() && AppSession.getInstance().getBillingService().isAvailable()) {
            guide = new LicenseRestoredPrompt(this);
        } else if (AndroidQMigrationGuide.needsMigrationGuide(activity)) {
            guide = new AndroidQMigrationGuide(this);
        } else if (BackgroundLocationGuide.needsLocationGuide(activity)) {
            guide = new BackgroundLocationGuide(this);
        } else if (FlexibleAppUpdateGuide.needsUpdate()) {
            guide = new FlexibleAppUpdateGuide(this);
        } else if (TemperatureNotificationPrompt.Companion.canShow() && !(NotificationPermission.areEnabled(activity) && NotificationPermission.isChannelEnabled(activity, "prima"))
                && nextOffer != -1 && GeneralSettings.INSTANCE.getActivitySessionCount() >= nextOffer) {
            guide = new TemperatureNotificationPrompt(this);
        } else if (eggHunt.isEnabled() && !eggHunt.state.isWelcomeSeen()) {
            guide = new EggHuntGuide(this);
        } else if (landscape != null && landscape.getInfo().getTrialDaysCounter() >= 0) {
            guide = new LandscapeTrialController(this, landscape.getInfo().getId());
        } else if (!GeneralOptions.INSTANCE.isTutorialComplete()) {
            guide = new TimeSwipeGuide(this);
        } else if (YoModel.licenseManager.isFree() && !GeneralOptions.INSTANCE.wasOpenAnyLandscapeSeen()) {
            guide = new OpenAnyLandscapePromo(this);
        }
        if (guide != null) startGuide(guide);
    }

    public void dispose() {
        if (currentGuide != null) currentGuide.cancel();
        currentGuide = null;
    }
}
