package session;

import alarm.AlarmMonitor;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import notification.WeatherNotificationController;
import billing.BillingService;
import config.FeatureFlags;
import yo.lib.mp.model.YoModel;

/**
 * The app's run: its model, the factory of its services, its remote config, billing and alarm
 * monitor, and the error that keeps the app from starting on a modified Android (none here).
 */
public class AppSession {
    public static final AppSession instance = new AppSession();

    public static AppSession getInstance() { return instance; }
    public static AppSession geti() { return instance; }
    public static AppSession getCurrent() { return instance; }

    private final YoModel model = new YoModel();
    private final ServiceFactory serviceFactory = new ServiceFactory();
    private final AlarmMonitor alarmMonitor = new AlarmMonitor();
    private final BillingService billingService = new BillingService();
    private final WidgetController widgetController = new WidgetController();
    private final WeatherNotificationController rainNotificationController = new WeatherNotificationController("rain", "Rain", 11);
    private final WeatherNotificationController temperatureLeapController = new WeatherNotificationController("temperatureLeap", "Temperature leap", 12);
    private Exception poorAndroidException;
    private boolean backgroundLocationRequested;

    public YoModel getModel() { return model; }
    public android.content.Context getContext() { return platform.AppContextProvider.get().getContext(); }
    public ServiceFactory getServiceFactory() { return serviceFactory; }
    public FeatureFlags getRemoteConfig() { return YoModel.remoteConfig; }
    public FeatureFlags getFeatureFlags() { return YoModel.remoteConfig; }
    public WidgetController getWidgetController() { return widgetController; }
    public WeatherNotificationController getRainNotificationController() { return rainNotificationController; }
    public WeatherNotificationController getTemperatureLeapController() { return temperatureLeapController; }

    /** The app's own session; the wallpaper's lock-screen session runs apart from it. */
    public boolean isLockVersion() { return false; }

    /** This app's live wallpaper is the device's wallpaper. */
    public boolean isWallpaperActive() {
        WallpaperInfo info = WallpaperManager.getInstance(getContext()).getWallpaperInfo();
        return info != null && "yo.wallpaper.Wallpaper".equals(info.getServiceName());
    }
    public AlarmMonitor getAlarmMonitor() { return alarmMonitor; }
    public BillingService getBillingService() { return billingService; }
    public BillingService getBillingController() { return billingService; }
    public Exception getPoorAndroidException() { return poorAndroidException; }
    public void setPoorAndroidException(Exception e) { poorAndroidException = e; }
    public boolean getBackgroundLocationRequested() { return backgroundLocationRequested; }
    public void setBackgroundLocationRequested(boolean requested) { backgroundLocationRequested = requested; }
}
