/*
 * Checks NotificationIntents.isFirebaseMainIntent. It accepts an ACTION_MAIN intent carrying the
 * notification origin, and rejects another action, another origin or no origin extra at all.
 */
package app.home2

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationIntentsTest {
    /**
     * A null origin leaves the extra out rather than storing a value, which is how the last case
     * below gets an intent with no origin extra.
     */
    private fun intent(action: String?, origin: String?) = Intent(action).apply {
        if (origin != null) putExtra(NotificationIntents.ORIGIN_KEY, origin)
    }

    @Test
    fun mainIntentFromFirebaseMatches() {
        assertTrue(NotificationIntents.isFirebaseMainIntent(intent(Intent.ACTION_MAIN, "firebase-notification")))
    }

    @Test
    fun otherActionOriginOrMissingExtraDoNotMatch() {
        assertFalse(NotificationIntents.isFirebaseMainIntent(intent(Intent.ACTION_VIEW, "firebase-notification")))
        assertFalse(NotificationIntents.isFirebaseMainIntent(intent(Intent.ACTION_MAIN, "widget")))
        assertFalse(NotificationIntents.isFirebaseMainIntent(intent(Intent.ACTION_MAIN, null)))
    }
}
