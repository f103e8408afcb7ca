package activity

import android.content.Intent

/** Receives the result intent of a screen that was opened for a result. */
abstract class IntentResultCallback {
    /**
     * Gets the intent that the opened screen returned as its result.
     */
    abstract fun onResult(result: Intent)
}
