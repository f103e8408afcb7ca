/*
 * Builds an AlertDialog from the fields that the setters fill, so every setter must be called
 * before show, which reads them once while building. The user's choice goes to the onResult
 * callback, a back press or outside tap to onCancel, and every close of any kind to the
 * onDismissed signal. The select-landscape button gets its click handler only after the dialog is
 * shown, and requireDialog works only once show has run.
 */
package unlock

import android.app.AlertDialog
import android.app.Dialog
import androidx.fragment.app.Fragment
import billing.PurchaseScreen
import locale.Settings
import rs.lib.mp.event.Signal

/**
 * Offers a landscape of the full version: unlock it (the purchase screen), a rewarded video, or
 * another landscape. The result's code tells the choice: 1 purchase, 2 purchase screen left
 * unpaid, 5 no video to show, 6 later.
 */
class LandscapeUnlockDialog(private val fragment: Fragment, private val title: String?, private val message: String?, private val requestCode: Int) {
    /**
     * Every Result this class creates carries 0 days.
     */
    class Result(private val resultCode: Int, private val days: Int) {
        fun code(): Int = resultCode

        /** The trial days that the choice earned. */
        fun reward(): Int = days
    }

    /**
     * When true, the days-left line is left out of the message.
     */
    private var expired = false
    private var trialEnabled = true
    private var unlockLabel: String? = null
    private var rewardLabel: String? = null
    private var description: String? = null
    private var selectLandscapeLabel: String? = null
    private var closeButtonVisible = true
    private var laterButtonVisible = true
    private var selectLandscapeVisible = false
    private var imageId = -1
    /**
     * Stays -1 unless set; only values above 0 add the days-left line.
     */
    private var trialDaysCounter = -1
    /**
     * The callbacks start as no-ops, so show works even if a caller sets none of them.
     */
    private var onResult: (Result) -> Unit = {}
    private var onSelectLandscape: () -> Unit = {}
    private var onCancel: () -> Unit = {}
    /**
     * Dispatches the dialog object itself on every dismissal, whether from a button, a cancel or a
     * call to dismiss.
     */
    private val onDismissed = Signal<Any>()
    private var dialog: Dialog? = null

    fun setExpired(value: Boolean) { expired = value }
    fun disableTrial() { trialEnabled = false }
    fun setUnlockLabel(label: String) { unlockLabel = label }
    fun setRewardLabel(label: String) { rewardLabel = label }
    fun setDescription(text: String) { description = text }
    fun setSelectLandscapeLabel(label: String) { selectLandscapeLabel = label }
    fun setCloseButtonVisible(visible: Boolean) { closeButtonVisible = visible }
    fun setLaterButtonVisible(visible: Boolean) { laterButtonVisible = visible }
    fun setSelectLandscapeVisible(visible: Boolean) { selectLandscapeVisible = visible }
    fun setImageId(id: Int) { imageId = id }
    fun setTrialDaysCounter(days: Int) { trialDaysCounter = days }
    fun setOnResult(callback: (Result) -> Unit) { onResult = callback }
    fun setOnSelectLandscape(callback: () -> Unit) { onSelectLandscape = callback }
    fun setOnCancel(callback: () -> Unit) { onCancel = callback }
    fun onDismissed(): Signal<Any> = onDismissed

    /**
     * Throws IllegalStateException "not shown" if called before show.
     */
    fun requireDialog(): Dialog = checkNotNull(dialog) { "not shown" }

    fun show(onShown: () -> Unit) {
        val activity = fragment.requireActivity()
        // listOfNotNull drops each missing part, and the rest are joined with blank lines. For
        // example, message "A", no description, trial enabled, not expired and a counter of 3 give
        // "A", a blank line, then the days-left line for 3.
        val lines = listOfNotNull(message, description,
            if (trialEnabled && !expired && trialDaysCounter > 0) Settings.format("Days left: {0}", "$trialDaysCounter") else null)
        val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(lines.joinToString("\n\n"))
            .setCancelable(closeButtonVisible || !laterButtonVisible)
            .setOnCancelListener { onCancel() }
            .setOnDismissListener { onDismissed.dispatch(this) }
        // -1 means no icon.
        if (imageId != -1) builder.setIcon(imageId)
        // Opens the purchase screen and reports code 2 straight away, without waiting for the
        // purchase to finish.
        builder.setPositiveButton(unlockLabel ?: Settings.get("Unlock")) { _, _ ->
            PurchaseScreen.open(activity, 0)
            onResult(Result(2, 0))
        }
        // A video button is added only when a reward label was set.
        rewardLabel?.let { builder.setNeutralButton(it) { _, _ -> onResult(Result(5, 0)) } }
        // The select-landscape button takes the negative slot in place of Later. Its null listener
        // is replaced after show by the handler below.
        if (selectLandscapeVisible) {
            builder.setNegativeButton(selectLandscapeLabel ?: Settings.get("Select a landscape"), null)
        } else if (laterButtonVisible) {
            builder.setNegativeButton(Settings.get("Later")) { _, _ -> onResult(Result(6, 0)) }
        }
        val dialog = builder.create()
        // Stored before show so that requireDialog works inside callbacks fired by the dialog.
        this.dialog = dialog
        dialog.show()
        // getButton gives the button only once the dialog is shown. Setting the click listener
        // directly on the button replaces the dialog's own handling, so this click does not close
        // it.
        if (selectLandscapeVisible) {
            // The dialog stays open under the organizer, which may hand it back
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { onSelectLandscape() }
        }
        // Runs after the dialog is visible and its buttons are wired.
        onShown()
    }
}
