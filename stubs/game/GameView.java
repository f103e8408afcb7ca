// Stand-in for the maker's game engine: the view of a mini game played over the HUD, laid out in
// the bounds it is given. Nothing is drawn.
package game;

import rs.lib.mp.gl.ui.UiControl;

public class GameView extends UiControl {
    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setSize(width, height);
    }
}
