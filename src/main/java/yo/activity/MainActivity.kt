/*
 * Hosts MainFragment as the whole content and passes on to it the post-resume, new-intent, focus
 * and back-press callbacks. User interaction and configuration changes go out on signals. The
 * activity also tracks whether it is paused and toggles alarm mode, which lets the window show
 * over the lock screen and turn the screen on.
 */
package yo.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.home2.MainFragment
import rs.lib.mp.event.Signal

/** The start: shows MainFragment and forwards to it what an activity receives. */
class MainActivity : AppCompatActivity() {
    val onActivityEvent = Signal<Any?>()
    val onConfigurationChange = Signal<ConfigurationChangeEvent>()
    private var paused = true
    private var alarmWindowMode = false

    /**
     * Looked up on each use; it is null while no fragment is attached.
     */
    private val fragment: MainFragment?
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding one here
        // would create a second.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns, so the forwarded callbacks
            // find it.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MainFragment()).commitNow()
        }
    }

    fun isPaused(): Boolean = paused

    fun isAlarmWindowMode(): Boolean = alarmWindowMode

    /** An alarm rings: the window shows over the lock screen and turns the screen on. */
    fun enterAlarmWindowMode() {
        alarmWindowMode = true
        // Both flags are added together and cleared together in exitAlarmWindowMode.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    fun exitAlarmWindowMode() {
        alarmWindowMode = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    override fun onResume() {
        // Cleared before super, so code run from the resume callbacks already sees the activity as
        // not paused.
        paused = false
        super.onResume()
    }

    override fun onPause() {
        // Set before super, so code run from the pause callbacks already sees the activity as
        // paused.
        paused = true
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        fragment?.onPostResume()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fragment?.onNewIntent(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        fragment?.onWindowFocusChanged(hasFocus)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Carries no data; it only reports that the user touched or typed.
        onActivityEvent.dispatch(null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChange.dispatch(ConfigurationChangeEvent(newConfig))
    }

    @Deprecated("The fragment answers first.")
    override fun onBackPressed() {
        // If the fragment returns true the press is handled; otherwise the default behaviour runs.
        if (fragment?.onBackPressed() == true) return
        super.onBackPressed()
    }
}
