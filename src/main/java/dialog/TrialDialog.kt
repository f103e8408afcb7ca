package dialog

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import billing.PurchaseScreen
import locale.Settings
import yo.lib.mp.model.YoModel

/**
 * The trial of a feature of the full version: its picture, what it does and the days left; an
 * expired trial offers the full version instead of opening the feature.
 */
class TrialDialog(private val fragment: Fragment, private val title: String, private val text: String, private val trialDays: Int) {
    private var imageResource = 0
    private var cancelable = true
    /**
     * Starts at the full trial length until setDaysLeft sets another count.
     */
    private var daysLeft = trialDays
    private var expired = false

    fun setImageResource(id: Int) {
        imageResource = id
    }

    /** The picture's address for the language; nothing is fetched, the picture of the resources shows. */
    fun setImageUrl(url: String, language: String) {
    }

    fun setCancelable(value: Boolean) {
        cancelable = value
    }

    fun setDaysLeft(days: Int) {
        daysLeft = days
    }

    fun markExpired() {
        expired = true
    }

    fun open(onOpen: () -> Unit) {
        val activity = fragment.requireActivity()
        // The count goes in as text: 3 gives "Days left: 3".
        val status = if (expired) Settings.get("Trial period is over") else Settings.format("Days left: {0}", "$daysLeft")
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage("$text\n\n$status")
            .setCancelable(cancelable)
            .setNegativeButton(Settings.get("Cancel"), null)
        // 0 means no picture, so no icon is set.
        if (imageResource != 0) builder.setIcon(imageResource)
        // An expired trial never runs onOpen. The free edition is offered the full version
        // instead, and the full edition gets only Cancel.
        if (!expired) {
            builder.setPositiveButton(Settings.get("Open")) { _, _ -> onOpen() }
        } else if (YoModel.isFree) {
            builder.setPositiveButton(Settings.get("Get Full Version")) { _, _ -> PurchaseScreen.open(activity, 0) }
        }
        builder.show()
    }
}
