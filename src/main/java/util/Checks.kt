package util

import core.Clock

/** The checks of the app's rules of threads: the model's work is on its thread. */
object Checks {
    /**
     * Call at the start of model work to assert it runs on Clock.mainThread.
     */
    fun verify() = Clock.mainThread.assertCurrent()
}
