// Stand-in for the maker's landscape renderer: a landscape made of a photo, shown by a parallax
// view. Nothing is drawn.
package landscapes;

import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.model.landscape.LandscapeInfo;

public class PictureLandscape extends Landscape {
    private final ParallaxView view;

    public PictureLandscape(LandscapeInfo info) {
        super(info);
        view = new ParallaxView(info);
    }

    @Override
    public ParallaxView getView() { return view; }
}
