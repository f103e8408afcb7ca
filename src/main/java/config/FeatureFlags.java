/*
 * Answers feature flags from a fixed table of defaults, filled once in a static block. Each getter
 * looks the key up and checks the value's type: a missing key, or a value of another type, gives
 * false, 0 or an empty string. The named getters read single flags through these.
 */
package config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote config. This build fetches none, so every flag answers its in-app default.
 */
public class FeatureFlags {
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("in_app_reviews", false);
        DEFAULTS.put("five_star_trick", false);
        DEFAULTS.put("five_star_trick_min_stars", 4L);
        DEFAULTS.put("exit_ad_minimal_launch_count", 5L);
        DEFAULTS.put("foreca_radar_enabled", false);
        DEFAULTS.put("foreca_radar_base_url", "");
        DEFAULTS.put("overflow_notification_not_ad", false);
        DEFAULTS.put("overflow_notification_text", "");
        DEFAULTS.put("overflow_notification_url", "");
        DEFAULTS.put("show_landscape_menu_item", true);
        DEFAULTS.put("release_version_code", 0L);
        DEFAULTS.put("new_release_available", false);
        DEFAULTS.put("force_update_required", false);
        DEFAULTS.put("discount_percent", 0L);
    }

    /**
     * The type must match: getBoolean("five_star_trick_min_stars") is false, because that value is
     * a Long.
     */
    public boolean getBoolean(String key) {
        Object value = DEFAULTS.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public boolean isEnabled(String key) { return getBoolean(key); }

    public long getLong(String key) {
        Object value = DEFAULTS.get(key);
        // Numbers are stored as Long; an Integer put into the table would read as 0.
        return value instanceof Long ? (Long) value : 0L;
    }

    public String getString(String key) {
        Object value = DEFAULTS.get(key);
        return value instanceof String ? (String) value : "";
    }

    public boolean isNewReleaseAvailable() { return getBoolean("new_release_available"); }
    public long getReleaseVersionCode() { return getLong("release_version_code"); }
    public boolean isForceUpdateRequired() { return getBoolean("force_update_required"); }
    /**
     * The stored long is narrowed to int.
     */
    public int getDiscountPercent() { return (int) getLong("discount_percent"); }
}
