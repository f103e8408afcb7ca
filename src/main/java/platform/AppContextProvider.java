package platform;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import rs.lib.mp.thread.ThreadController;

/**
 * Hands the application's context to the parts of the app that have none of their own. The
 * application sets it when it starts.
 */
public class AppContextProvider {
    public static final AppContextProvider instance = new AppContextProvider();

    /** The engine's native library failed to load; it has none, so never. */
    public static boolean rslibLoadError;
    /** The name of a resource missing from the install; null when none is. */
    public static String missingResourceName;

    private Context context;
    private final UiFeedback uiFeedback = new UiFeedback();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AppContextProvider get() {
        return instance;
    }

    public static AppContextProvider getInstance() {
        return instance;
    }

    public static AppContextProvider instance() {
        return instance;
    }

    /** The main thread, the Android main looper. */
    public ThreadController getMainThread() {
        return ThreadController.main;
    }

    public ThreadController getMainThreadController() {
        return ThreadController.main;
    }

    public ThreadController getThreadController() {
        return ThreadController.main;
    }

    /** The feedback of a touched control: the system's click sound. */
    public UiFeedback getUiFeedback() {
        return uiFeedback;
    }

    public class UiFeedback {
        public void play() {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /** The main looper's handler. */
    public Handler getHandler() {
        return handler;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
