/*
 * Defines the extra keys used by notification intents and recognises an ACTION_MAIN intent whose
 * origin extra equals the firebase origin value.
 */
package app.home2

import android.content.Intent
import text.TextUtil

/**
 * Utility for working with notification intents.
 */
object NotificationIntents {
    @JvmField
    val FIREBASE_ORIGIN = "firebase-notification"
    @JvmField
    val MESSAGE_KEY = "message"
    @JvmField
    val TITLE_KEY = "title"
    @JvmField
    val ID_KEY = "id"
    @JvmField
    val ORIGIN_KEY = "origin"

    @JvmStatic
    fun isFirebaseMainIntent(intent: Intent): Boolean {
        if (Intent.ACTION_MAIN != intent.action) return false
        return TextUtil.isEqual(intent.getStringExtra(ORIGIN_KEY), FIREBASE_ORIGIN)
    }
}
