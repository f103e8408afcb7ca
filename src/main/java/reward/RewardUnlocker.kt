package reward

import yo.lib.mp.model.landscape.LandscapeInfo

/** Gives a landscape the trial days that a watched rewarded video earned. */
object RewardUnlocker {
    fun grant(info: LandscapeInfo, days: Int) {
        info.isRewardedTrial = true
        info.trialDaysCounter = days
        info.invalidateAll()
    }
}
