// Stand-in for the maker's engine library (rs.lib.mp): the background of a control, sized by it.
package rs.lib.mp.gl.ui;

import rs.lib.mp.pixi.Container;

public class UiSkin extends Container {
}
