package splash

import android.view.View
import rs.lib.mp.event.Signal

/**
 * Shows the splash view and fades it out; onFinish tells when it is gone.
 */
class SplashAnimation(private val view: View) {
    val onFinish = Signal<Any?>()

    fun start() {
        view.visibility = View.VISIBLE
        view.alpha = 1f
        view.animate().alpha(0f).setStartDelay(DELAY_MS).setDuration(FADE_MS).withEndAction {
            onFinish.dispatch(this)
        }.start()
    }

    private companion object {
        const val DELAY_MS = 500L
        const val FADE_MS = 500L
    }
}
