package yo.activity

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.home2.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yo.lib.mp.model.options.GeneralOptions

/**
 * Starts the app as the launcher does: MainActivity with an intent, until the screen is ready. The
 * user has seen the time-swipe tutorial unless [tutorialSeen] is false (one tutorial runs at a time,
 * and the activities of a test stay alive).
 */
class AppStart(intent: Intent? = null, tutorialSeen: Boolean = true, beforeLoad: (MainFragment) -> Unit = {}) {
    init {
        // Runs before create() below, because initializers and init blocks run in declaration
        // order.
        GeneralOptions.isTutorialComplete = tutorialSeen
    }

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).create()
    val activity: MainActivity = controller.get()
    val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as MainFragment

    init {
        // Registered before start(), so beforeLoad sees the fragment when its view is created
        // during the steps below.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) = beforeLoad(fragment)
        }, false)
        controller.start().postCreate(null).resume().visible()
        // the saved locations are read off the main thread
        waitFor { !hasWindow() || fragment.win.isGlReady }
    }

    /** Runs the main looper until [done] holds, or 10 s. */
    fun waitFor(done: () -> Boolean) {
        // At most 2000 × 5 ms ≈ 10 s. No assert is made here, so callers check the result.
        repeat(2000) { if (!done()) { idle(); Thread.sleep(5) } }
        idle()
    }

    // fragment.win throws when the window was never made.
    fun hasWindow() = runCatching { fragment.win }.isSuccess

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The intent arrives at the running activity. */
    fun newIntent(intent: Intent) {
        controller.newIntent(intent)
        idle()
    }
}
