package controller;

import app.AppWindow;
import app.guide.GuideHost;

/** A guide that checks a state of the window when it starts (such as a landscape's trial). */
public abstract class GuideController extends Controller {
    public GuideController(GuideHost host) {
        super(host);
    }

    public AppWindow win() { return host.getWin(); }

    @Override
    protected void doStart() {
        // Runs on every start, including each resume after a pause.
        checkTrial();
    }

    protected abstract void checkTrial();
}
