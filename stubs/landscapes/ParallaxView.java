// Stand-in for the maker's landscape renderer: the view of a photo landscape that moves its layers
// apart as the device tilts. Nothing is drawn; it keeps the debug values that override the
// landscape's own parallax (NaN, -1 or null for none).
package landscapes;

import rs.lib.mp.pixi.Point;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.model.landscape.LandscapeInfo;

public class ParallaxView extends Landscape.View {
    private boolean debugEnabled;
    private float debugSpeedRps = Float.NaN;
    private int debugQuality = -1;
    private float debugFocus = Float.NaN;
    private Point debugRadius;

    public ParallaxView(LandscapeInfo info) {
        super(info);
    }

    public boolean isDebugEnabled() { return debugEnabled; }
    public void setDebugEnabled(boolean enabled) { debugEnabled = enabled; }
    public float getDebugSpeedRps() { return debugSpeedRps; }
    public void setDebugSpeedRps(float speedRps) { debugSpeedRps = speedRps; }
    public int getDebugQuality() { return debugQuality; }
    public void setDebugQuality(int quality) { debugQuality = quality; }
    public float getDebugFocus() { return debugFocus; }
    public void setDebugFocus(float focus) { debugFocus = focus; }
    public Point getDebugRadius() { return debugRadius; }
    public void setDebugRadius(Point radius) { debugRadius = radius; }
}
