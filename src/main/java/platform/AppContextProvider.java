package platform;

import android.content.Context;
import rs.lib.mp.thread.ThreadController;

/**
 * Hands the application's context to the parts of the app that have none of their own. The
 * application sets it when it starts.
 */
public class AppContextProvider {
    private static final AppContextProvider instance = new AppContextProvider();

    private Context context;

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

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
