// Stand-in for the maker's UI toolkit: a slider control over its skin.
package controls;

import rs.lib.mp.gl.ui.UiControl;

public class Slider extends UiControl {
}
