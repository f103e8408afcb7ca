// Stand-in for the maker's landscape renderer: a landscape made of a photo, shown by a parallax
// view. Nothing is drawn.
package landscapes;

import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.model.landscape.LandscapeInfo;

public class PictureLandscape extends Landscape {
    private final ParallaxView view = new ParallaxView();

    public PictureLandscape(LandscapeInfo info) {
        super(info);
    }

    public ParallaxView getView() { return view; }
}
