// Stand-in for the maker's engine library (rs.lib.mp): a control that holds and lays out children.
package rs.lib.mp.ui;

import rs.lib.mp.gl.ui.UiControl;

public class LayoutContainer extends UiControl {
}
