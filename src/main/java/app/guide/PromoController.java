/*
 * Inflates the new-feature dialog layout, fills it from the title, text, image and button label
 * stored by the setters, and shows it when launch runs. Subclasses supply three hooks:
 * openSelector runs after the button dismisses the dialog, activateIfReady runs on every
 * dismissal, and markSeen runs right after showing. The setters must be called before launch,
 * which reads the fields only once.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import yo.app.R;

/**
 * A promo card: its title, text, picture and button. The button opens what the promo offers; the
 * card counts as seen once shown, and the promo finishes when the card goes away.
 */
public abstract class PromoController extends BaseController {
    private String title;
    private String text;
    private String buttonLabel;
    private int imageId;
    private boolean displayed;
    /** The card was shown: the promo may finish. */
    public boolean isReady;

    public PromoController(GuideHost host) {
        super(host);
    }

    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setButtonLabel(String label) { buttonLabel = label; }
    public void setImageId(int id) { imageId = id; }
    public boolean isDisplayed() { return displayed; }

    protected abstract void openSelector();

    protected abstract void activateIfReady();

    protected abstract void markSeen();

    @Override
    protected void launch() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(host.getWin().getDialogContext()).inflate(R.layout.new_feature_dialog_layout, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        TextView summary = view.findViewById(R.id.summary);
        summary.setText(text);
        // A null text hides the summary row rather than leaving it empty.
        summary.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // The layout's caption is not used by promos.
        view.findViewById(R.id.caption_text).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(imageId);
        Dialog dialog = new AlertDialog.Builder(host.getWin().getDialogContext()).setView(view).create();
        Button button = view.findViewById(R.id.ok_button);
        button.setText(buttonLabel);
        // A button press is also a dismissal, so activateIfReady runs whichever way the card
        // closes.
        button.setOnClickListener(v -> {
            dialog.dismiss();
            openSelector();
        });
        dialog.setOnDismissListener(d -> activateIfReady());
        dialog.show();
        // Both flags are set after show and before markSeen, so markSeen already sees the card as
        // displayed.
        displayed = true;
        isReady = true;
        markSeen();
    }
}
