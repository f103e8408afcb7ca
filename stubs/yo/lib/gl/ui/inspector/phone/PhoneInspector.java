// Stand-in for the maker's GL UI library: the phone's weather inspector, the details of the
// moment's weather in the HUD's folder. Nothing is drawn.
package yo.lib.gl.ui.inspector.phone;

import rs.lib.mp.gl.ui.UiControl;
import yo.lib.mp.model.location.moment.MomentModel;

public class PhoneInspector extends UiControl {
    private final MomentModel momentModel;
    private boolean crumbBarVisible = true;

    public PhoneInspector(MomentModel momentModel) {
        this.momentModel = momentModel;
    }

    /** The bar of the inspector's pages. */
    public boolean getCrumbBarVisible() { return crumbBarVisible; }
    public void setCrumbBarVisible(boolean visible) { crumbBarVisible = visible; invalidate(); }
}
