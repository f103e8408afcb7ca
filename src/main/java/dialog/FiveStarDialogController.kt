package dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import locale.Settings
import yo.lib.mp.model.StoreUtil
import web.UrlOpener

/**
 * Asks the user to rate the app; a rating of at least the minimum stars goes on to the store.
 */
class FiveStarDialogController(private val fragment: Fragment) {
    /**
     * With the default of 5, only a five-star rating opens the store page.
     */
    private var minStars = 5
    private var dialog: AlertDialog? = null

    fun setMinStars(stars: Int) {
        minStars = stars
    }

    fun open() {
        // Item i holds i + 1 stars, so which + 1 is the rating given.
        val stars = (1..5).map { "★".repeat(it) }.toTypedArray()
        dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle(Settings.get("Rate the app"))
            .setItems(stars) { _, which -> if (which + 1 >= minStars) UrlOpener.open(StoreUtil.productRatePageUrl) }
            .show()
    }

    fun show() = open()

    /**
     * Dismisses a dialog that is still showing; a second call does nothing.
     */
    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
