/*
 * A promo offering to open any landscape for free. init sets the title, button label and image,
 * with no body text. The button opens the landscape organizer, and activateIfReady finishes as
 * soon as the promo is ready. markSeen stores the seen flag and logs an analytics event only while
 * the promo is displayed.
 */
package app.guide

import app.home2.MainFragment
import core.Analytics
import locale.Settings
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

class OpenAnyLandscapePromo(host: GuideHost) : PromoController(host) {

    init {
        setTitle(Settings.get("Open any landscape for free"))
        setText(null)
        setButtonLabel(Settings.get("Select a landscape"))
        setImageId(R.drawable.open_any_landscape)
    }

    override fun openSelector() {
        val mainFragment = host.win.fragment as MainFragment
        mainFragment.landscapeOrganizerController.open()
    }

    override fun activateIfReady() {
        if (!isReady) return
        finish()
    }

    override fun markSeen() {
        if (!isDisplayed()) return
        GeneralOptions.setWasOpenAnyLandscapeSeen(true)

        Analytics.logEvent("open_any_landscape_offered", null)
    }
}
