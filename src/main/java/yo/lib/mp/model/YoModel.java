package yo.lib.mp.model;

import config.FeatureFlags;
import options.Options;
import yo.lib.mp.model.landscape.LandscapeManager;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * The app's model: the store and edition of the build (by default the Play store and the free
 * edition), its options, its licence, remote config, the saved locations, and the weather that the
 * developers set in place of the forecast (null when none).
 */
public class YoModel {
    public static final Store store = Store.PLAY_STORE;
    public static final Edition edition = Edition.FREE;
    /**
     * Store and edition are constants; isFree and avoidStoreLinking are derived from them when the
     * class loads.
     */
    public static final boolean isFree = edition == Edition.FREE;
    /** Builds for stores that forbid links to other stores. */
    public static final boolean avoidStoreLinking = store != Store.PLAY_STORE;
    public static final FeatureFlags remoteConfig = new FeatureFlags();
    public static final Options options = Options.INSTANCE;
    public static final LicenseManager licenseManager = new LicenseManager();
    public static final LocationManager locationManager = new LocationManager();
    /**
     * Java runs static initializers in order, so locationManager must stay declared above this
     * line.
     */
    public static final LandscapeManager landscapeManager = new LandscapeManager(locationManager);
    public static MomentWeather debugWeather;

    public static boolean isFree() { return isFree; }

    public LocationManager getLocationManager() { return locationManager; }

    /** The settings of the locations: the location manager's. */
    public LocationManager getSettings() { return locationManager; }
}
