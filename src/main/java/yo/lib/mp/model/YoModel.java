package yo.lib.mp.model;

import options.Options;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.weather.MomentWeather;

/**
 * The app's model: its options, its licence, the saved locations, and the weather that the
 * developers set in place of the forecast (null when none).
 */
public class YoModel {
    public static final Options options = Options.INSTANCE;
    public static final LicenseManager licenseManager = new LicenseManager();
    public static final LocationManager locationManager = new LocationManager();
    public static MomentWeather debugWeather;

    public LocationManager getLocationManager() { return locationManager; }
}
