/*
 * Offers an in-app update when remote config reports a release that has not been offered yet.
 * needsUpdate compares the release version code with the last offered code. launch asks the main
 * fragment's update controller, and the callback records the release as offered whatever error it
 * gets. So each release code is offered once; the guide then finishes unless it was cancelled.
 */
package app.guide;

import android.os.Build;

import core.Log;

import config.FeatureFlags;

import session.AppSession;

import rs.lib.mp.RsError;

import yo.lib.mp.model.options.GeneralOptions;

public class FlexibleAppUpdateGuide extends BaseController {
	public FlexibleAppUpdateGuide(GuideHost host) {
		super(host);
	}

	@Override
	protected void launch() {
        host.getMainFragment()
                .getAppUpdateController()
                .requestAppUpdate(0, (error) -> { onUpdateSessionResult(error); });
	}

	private void onUpdateSessionResult(RsError error) {
		Log.info("FlexibleAppUpdateGuide.UpdateSessionCallback(), error=" + error + ", myIsCancelled=" + isCancelled);
		long version = AppSession.getInstance().getRemoteConfig().getReleaseVersionCode();
		// Recorded even when error is non-null, so a failed session still counts as an offer.
		GeneralOptions.INSTANCE
                .getAppUpdate()
                .setLastOfferVersionCode(version);
		if (isCancelled) return;
		finish();
	}

	public static boolean needsUpdate() {
		if (Build.VERSION.SDK_INT < 21) return false;
		FeatureFlags remoteConfig = AppSession.getInstance().getRemoteConfig();
		Log.info("FlexibleAppUpdateGuide.need(), remoteConfig.isNewReleaseAvailable()=" + remoteConfig.isNewReleaseAvailable() + ", release_version_code=" + remoteConfig.getReleaseVersionCode());
		if (!remoteConfig.isNewReleaseAvailable()) return false;
		long releaseVersion = remoteConfig.getReleaseVersionCode();
		long lastOffer = GeneralOptions.INSTANCE
                .getAppUpdate()
                .getLastOfferVersionCode();
		Log.info("FlexibleAppUpdateGuide.need(), lastOfferVersionCode=" + lastOffer);
		// Any difference triggers the offer, not only a higher code: release 120 with last offer
		// 118 gives true, and 120 with 120 gives false.
		return lastOffer != releaseVersion;
	}
}
