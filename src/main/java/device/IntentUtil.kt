/*
 * Builds intents for speech input and URL viewing, and checks whether any installed app resolves
 * an intent.
 */
package device

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import platform.AppContextProvider

object IntentUtil {
    /** Asks the speech recognizer for free-form speech. */
    @JvmStatic
    fun createSpeechRecognizerIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    /** Some app of the device handles the intent. */
    @JvmStatic
    fun isIntentSupported(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    @JvmStatic
    fun openUrl(url: String) {
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; with no app to handle it, startActivity throws
        // ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextProvider.get().context.startActivity(intent)
    }
}
