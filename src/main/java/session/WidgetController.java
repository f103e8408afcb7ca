package session;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;

import platform.AppContextProvider;

/** The app's widgets on the home screen, as the system's widget manager knows them. */
public class WidgetController {
    /** The id of the first widget of the app, or null when there is none. */
    public Integer getFirstWidget() {
        Context context = AppContextProvider.get().getContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null || Build.VERSION.SDK_INT < 26) return null;
        for (AppWidgetProviderInfo provider : manager.getInstalledProvidersForPackage(context.getPackageName(), android.os.Process.myUserHandle())) {
            int[] ids = manager.getAppWidgetIds(provider.provider);
            if (ids.length > 0) return ids[0];
        }
        return null;
    }
}
