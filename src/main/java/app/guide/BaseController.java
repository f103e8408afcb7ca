package app.guide;

import controller.Controller;
import platform.AppContextProvider;

/**
 * A guide or prompt: once started it launches (on the next main-loop pass, or at once when
 * instant); a prompt shows itself in activate(). A blocking one keeps the host's other guides
 * waiting until it finishes.
 */
public abstract class BaseController extends Controller {
    public boolean isBlocking;
    /** The user asked for it; it is not one of the automatic guides. */
    public boolean isUserRequested;
    public boolean instant;
    public String logText = "";

    public BaseController(GuideHost host) {
        super(host);
    }

    @Override
    protected void doStart() {
        if (instant) {
            launchIfActive();
            return;
        }
        // Posted, so the guide can stop between start and launch; isActive is checked when the
        // post runs.
        AppContextProvider.get().getHandler().post(this::launchIfActive);
    }

    private void launchIfActive() {
        // A guide that is no longer active by launch time never shows.
        if (isActive) launch();
    }

    protected void launch() {
        activate();
    }

    protected void activate() {}

    /** Closes the guide's dialog, if it shows one. */
    public void dismissDialog() {}

    @Override
    protected void doFinish() {
        // Only a cancelled guide closes its dialog here; one that finishes otherwise leaves the
        // dialog as it is.
        if (isCancelled) dismissDialog();
    }
}
