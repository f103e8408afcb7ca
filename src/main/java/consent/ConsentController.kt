package consent

import android.app.Activity

/**
 * Asks the user's consent to personalised ads where the law needs it; this build shows no ads, so
 * there is nothing to consent to.
 */
class ConsentController {
    /**
     * Returns at once without touching the activity.
     */
    fun start(activity: Activity) {
    }
}
