// Stand-in for the maker's UI toolkit: the way a layout container places its children.
package layout;

import android.text.TextUtils;
import android.view.View;
import java.util.Locale;
import rs.lib.mp.ui.LayoutContainer;

public abstract class Layout {
    /** Places the container's visible children, and sizes the container where the layout does. */
    public abstract void apply(LayoutContainer container);

    protected static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
