package session;

import platform.AppReviewService;
import platform.LicenseChecker;

/**
 * Makes the services of the store that the app is built for.
 */
public class ServiceFactory {
    public LicenseChecker createLicenseChecker() { return new LicenseChecker(); }
    public AppReviewService createAppReviewService() { return new AppReviewService(); }
}
