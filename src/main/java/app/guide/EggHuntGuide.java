/*
 * Shows a welcome dialog for the egg hunt and finishes the guide when it closes. launch passes
 * finishGuide as the callback. showWelcomeDialog logs an analytics event and marks the welcome as
 * seen. It then inflates a shared layout with a title, summary, Start button and egg image, and
 * runs the callback from the dismiss listener. Tapping Start or the image dismisses the dialog,
 * and so does the back key since it is cancelable; touches outside it do not.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.AppWindow;

import app.home2.MainFragment;

import java.util.HashMap;
import java.util.Map;

import res.ResourceUtil;

import locale.Settings;

import core.Analytics;

import yo.app.R;

public class EggHuntGuide extends BaseController {
	public EggHuntGuide(GuideHost host) {
		super(host);
	}

	private void finishGuide() {
		finish();
	}

	public void showWelcomeDialog(Runnable callback) {
		Map<String, String> map = new HashMap<>();
		map.put("action", "welcome");
		Analytics.logEvent("eggHunt", map);

		MainFragment mainFragment = host.getMainFragment();
		AppWindow landscapeFragment = getLandscapeFragment();
		// Marked as seen before the dialog is built, so the flag is set however the dialog later
		// closes.
		landscapeFragment.getLandscapeController().getModel()
				.getEggHunt().state.setWelcomeSeen(true);

		String title = Settings.get("Easter egg hunt");
		// "15" fills the {0} placeholder of the localized sentence.
		String description = Settings.format("Try to find {0} eggs we have hidden in YoWindow", "15");

		LayoutInflater inflater = LayoutInflater.from(mainFragment.requireContext());

		@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.new_feature_dialog_layout, null);
		((TextView) dialogView.findViewById(R.id.title)).setText(title);
		((TextView) dialogView.findViewById(R.id.summary)).setText(description);

		TextView captionText = dialogView.findViewById(R.id.caption_text);
		captionText.setVisibility(View.GONE);

		// The layout is inflated from the main fragment's context, but the dialog uses the
		// landscape window's dialog context.
		Context context = landscapeFragment.getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView)
			.setCancelable(true);
		Dialog dialog = builder.create();

		Button okButton = dialogView.findViewById(R.id.ok_button);
		okButton.setText(Settings.get("Start"));
		okButton.setOnClickListener((view) -> dismissDialog(dialog, view));

		ImageView imageView = dialogView.findViewById(R.id.image);
		imageView.setImageDrawable(ResourceUtil.getDrawable(mainFragment.getResources(), R.drawable.egg_hunt_512, null));
		imageView.setOnClickListener((view) -> dismissDialogOnImage(dialog, view));

		dialog.setCanceledOnTouchOutside(false);
		// Every way of closing ends in dismiss, so the callback runs from this one listener each
		// time the dialog closes.
		dialog.setOnDismissListener((d) -> runOnDismiss(callback, d));
		dialog.show();
	}

	private static void dismissDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	private static void dismissDialogOnImage(Dialog dialog, View view) {
		dialog.dismiss();
	}

	/**
	 * A null callback is allowed, so showWelcomeDialog can be called on its own without finishing
	 * the guide.
	 */
	private static void runOnDismiss(Runnable callback, DialogInterface d) {
		if (callback != null) {
			callback.run();
		}
	}

	@Override
	protected void launch() {
		showWelcomeDialog(() -> finishGuide());
	}
}
