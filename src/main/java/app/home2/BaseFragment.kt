package app.home2

import android.content.Intent
import androidx.fragment.app.Fragment
import yo.activity.MainActivity

/** A screen of MainActivity: it takes the calls that the activity forwards to it. */
abstract class BaseFragment : Fragment() {
    private var destroyed = false
    private var paused = false

    /**
     * Throws when the fragment is not attached or its activity is not a MainActivity.
     */
    fun getMainActivity(): MainActivity = requireActivity() as MainActivity

    fun isDestroyed(): Boolean = destroyed

    /**
     * This is only a flag: the caller sets it, and the fragment does not track it itself.
     */
    fun setDestroyed(value: Boolean) {
        destroyed = value
    }

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    /** True when the fragment took the back press. */
    open fun onBackPressed(): Boolean = false

    open fun onNewIntent(intent: Intent) {
    }

    open fun onPostResume() {
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }
}
