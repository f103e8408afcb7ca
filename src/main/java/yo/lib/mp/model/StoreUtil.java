package yo.lib.mp.model;

/**
 * The app's pages in the store of the build.
 */
public final class StoreUtil {
    public static final String productRatePageUrl = productRatePageUrl();

    private StoreUtil() {
    }

    private static String productRatePageUrl() {
        String packageName = YoModel.edition == Edition.FREE ? "yo.app.free" : "yo.app";
        switch (YoModel.store) {
            case HUAWEI: return "appmarket://details?id=" + packageName;
            case AMAZON: return "amzn://apps/android?p=" + packageName;
            // Every other store, Play included, gets the market scheme.
            default: return "market://details?id=" + packageName;
        }
    }
}
