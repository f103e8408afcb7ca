// Stand-in for the maker's UI toolkit: a short message shown over the HUD in its toast host for a
// few seconds.
package toast;

import android.os.Handler;
import android.os.Looper;
import layout.AnchorConstraint;
import rs.lib.mp.pixi.Container;
import text.TextLabel;

public class Toast {
    private static final long DURATION_MS = 3500;

    private final Container host;
    private final TextLabel label;

    public Toast(Container host, AnchorConstraint fontStyle) {
        this.host = host;
        label = new TextLabel(fontStyle != null ? fontStyle : new AnchorConstraint("sans-serif", 16f));
        label.setName("toast");
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void show() {
        host.addChild(label);
        label.setX((host.getWidth() - label.getWidth()) / 2);
        new Handler(Looper.getMainLooper()).postDelayed(() -> host.removeChild(label), DURATION_MS);
    }
}
