package stage

import androidx.fragment.app.Fragment

/**
 * The frame rate shown over the stage in debug builds; this build draws no frames to count.
 */
class FpsViewController(private val fragment: Fragment) {
    fun start() {
    }

    fun dispose() {
    }
}
