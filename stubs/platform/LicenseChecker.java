// Stand-in for the Play licensing library's checker. The licence server can't be had, so every
// check is refused: dontAllow() is called with the store's page of the app.
package platform;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public abstract static class Callback {
        public abstract void allow();
        public abstract void applicationError(String errorMessage);
        public abstract void dontAllow(PendingIntent policyIntent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public void checkAccess(Context context, String key, Callback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        PendingIntent policyIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        handler.post(() -> {
            if (!disposed) callback.dontAllow(policyIntent);
        });
    }

    /** Would show the store's page; the refusal itself is what the app acts on. */
    public void handlePolicy(PendingIntent policyIntent) {
    }

    public void dispose() {
        disposed = true;
    }
}
