package yo.lib.mp.model

import time.DateUtils

/**
 * The app's licence state: when the trial started.
 */
class LicenseManager {
    var trialStartMs = DateUtils.currentTimeMillis()
        private set

    /** Starts the trial again from now. */
    fun resetTrialStart() {
        trialStartMs = DateUtils.currentTimeMillis()
    }
}
