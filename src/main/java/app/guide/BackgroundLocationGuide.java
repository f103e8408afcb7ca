/*
 * Prompts on Android 10 and later when background location is not granted while widgets or the
 * wallpaper show geolocation. needsLocationGuide is the gate: granted permission resets the stored
 * timestamp to 0, and otherwise each launch starts a 48-hour quiet period. launch shows a
 * GuideAlert with a show-again checkbox and listens once for its close. Closing stores that choice
 * and finishes the guide unless it was cancelled, in which case doFinish dismisses the alert
 * itself.
 */
package app.guide;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import session.AppSession;
import core.GuideAlert;

import rs.lib.mp.event.EventListener;

import locale.Settings;

import time.DateUtils;

import yo.lib.mp.model.options.GeneralOptions;

public class BackgroundLocationGuide extends BaseController {
	private GuideAlert alert;
	/**
	 * When null, launch picks the text from whether widgets or the wallpaper are in use.
	 */
	private String message;
	private EventListener alertListener = new EventListener() {
        @Override
        public void onEvent(Object e) {
            GeneralOptions.INSTANCE
                    .getBackgroundLocationDisabledGuide()
                    .setToShow(alert.showAgain);
            alert = null;
            if (isCancelled) return;
            finish();
        }
    };

	public BackgroundLocationGuide(GuideHost host) {
		super(host);
	}

	/** The text of the alert in place of the widgets' or wallpaper's one. */
	public void setMessage(String message) {
		this.message = message;
	}

	public static boolean needsLocationGuide(Activity activity) {
		if (Build.VERSION.SDK_INT < 29) return false;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GeneralOptions.INSTANCE.getBackgroundLocationDisabledGuide().setTimestamp(0);
            return false;
        }

        GeneralOptions generalOptions = GeneralOptions.INSTANCE;
		if(!generalOptions.getBackgroundLocationDisabledGuide().getToShow()) return false;

		long time = DateUtils.now();
		long timestamp = generalOptions.getBackgroundLocationDisabledGuide().getTimestamp();
		// 48 * 3600 * 1000 = 172,800,000 ms, two days; a launch 30 hours ago returns false.
		if (!DateUtils.isUnset(timestamp) && (time - timestamp) < 48 * 3600 * 1000) return false;

		boolean haveWidgets = AppSession.getInstance().getWidgetController().getFirstWidget() != null;
		boolean haveWallpaper = AppSession.getInstance().isWallpaperActive();
		boolean isGpsAllowed = AppSession.getInstance().getModel().getLocationManager().isGeoLocationEnabled();
		// No prompt while geolocation is off, even with widgets or a wallpaper present.
		if (!isGpsAllowed) {
            return false;
        }
        return haveWallpaper || haveWidgets;
    }


	@Override
	protected void doFinish() {
		super.doFinish();
		if (isCancelled) {
			if (alert != null) {
				alert.dismiss();
				alert = null;
			}
		}
	}

	@Override
	protected void launch() {
		alert = new GuideAlert(host.getMainFragment().requireActivity(), 2);

		boolean widgets = AppSession.getInstance().getWidgetController().getFirstWidget() != null;
		boolean wallpaper = AppSession.getInstance().isWallpaperActive();

		String text;

		// Precedence is an explicit message, then widgets, then wallpaper; with both widgets and
		// wallpaper, the widgets text is used.
		if (message != null) {
			text = message;
		} else if(widgets){
			text = Settings.get("YoWindow widgets are not able to display your current location.");
		} else if(wallpaper){
			text = Settings.get("YoWindow Wallpaper is not able to display your current location.");
		} else {
			// needsLocationGuide returns false when neither is present, so this throw is reached
			// only if launch runs without that check passing.
			throw new IllegalStateException("no wallpaper or widgets found");
		}

		alert.setMessage(text);
		alert.setShowAgainVisible(true);
		alert.onClose.once(alertListener);
		alert.show();
		// The show time opens the 48-hour window checked by needsLocationGuide.
		long time = DateUtils.now();
		GeneralOptions.INSTANCE
				.getBackgroundLocationDisabledGuide()
				.setTimestamp(time);
	}
}
