// Stand-in for the maker's GL library: a debug arrow across the landscape showing a direction
// (0 to 3, clockwise from up), tinted by its colour transform. Nothing is drawn.
package yo.gl;

import rs.lib.mp.pixi.DisplayObject;

public class DirectionArrow extends DisplayObject {
    public int direction;
    private float[] colorTransform;

    /** The transform to change; applyColorTransform() makes it the arrow's. */
    public float[] requestColorTransform() {
        if (colorTransform == null) colorTransform = new float[] {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
        return colorTransform;
    }

    public void applyColorTransform() {
        setColorTransform(colorTransform);
    }

    public void setSize(int width, int height) {
        setSize((float) width, (float) height);
    }
}
