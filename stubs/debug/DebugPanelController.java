// Stand-in for the maker's debug tools: the developers' panel of the window, shown by the debug
// menu. This build has no panel to show: start and stop keep its state only.
package debug;

import app.AppWindow;

public class DebugPanelController {
    private final AppWindow window;
    private boolean started;

    public DebugPanelController(AppWindow window) {
        this.window = window;
    }

    public void start() { started = true; }
    public void stop() { started = false; }
}
