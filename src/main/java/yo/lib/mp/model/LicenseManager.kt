package yo.lib.mp.model

import time.DateUtils

/**
 * The app's licence state: the free edition (this build's, the paid one unlocked by a purchase)
 * and when the trial started.
 */
class LicenseManager {
    var isFree = true

    var trialStartMs = DateUtils.currentTimeMillis()
        private set

    /** Starts the trial again from now. */
    fun resetTrialStart() {
        trialStartMs = DateUtils.currentTimeMillis()
    }
}
