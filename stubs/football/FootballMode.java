// Stand-in for the football mini-game that the GL engine plays over the landscape: a renderer is
// not rebuilt, so the mode only holds the window it plays in.
package football;

import app.AppWindow;

public class FootballMode {
    private final AppWindow win;

    public FootballMode(AppWindow win) {
        this.win = win;
    }
}
