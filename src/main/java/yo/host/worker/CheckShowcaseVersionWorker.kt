package yo.host.worker

import android.content.Context
import android.os.Handler
import android.os.Looper
import core.Log

/**
 * Checks, after a delay, whether the showcase of landscapes has a newer version; this build has no
 * showcase server, so the check only notes that it ran.
 */
object CheckShowcaseVersionWorker {
    @JvmStatic
    fun schedule(delayMs: Long, context: Context) {
        // Posts to the main looper, so the note is logged on the main thread after delayMs.
        Handler(Looper.getMainLooper()).postDelayed({ Log.info("showcase version checked") }, delayMs)
    }
}
