package core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import rs.lib.mp.thread.ThreadController

/**
 * The thread of the app's model, the main looper, and a coroutine scope that lives as long as the
 * app.
 */
object Clock {
    /**
     * Every accessor below returns this one controller. The many names are aliases, not separate
     * threads.
     */
    val threadController: ThreadController = ThreadController.main

    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the scope or the other
     * children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun getScope(): CoroutineScope = scope

    fun getInstance(): ThreadController = threadController

    fun instance(): ThreadController = threadController

    fun mainThread(): ThreadController = threadController

    fun getMainThread(): ThreadController = threadController

    /**
     * Renamed for the JVM, because the property's default getter getMainThread would clash with
     * the function of that name.
     */
    @get:JvmName("mainThreadController")
    val mainThread: ThreadController
        get() = threadController

    fun currentTimeMillis(): Long = time.DateUtils.currentTimeMillis()

    fun getMainThreadController(): ThreadController = threadController

    /** The clock's thread; the main looper. */
    fun getThread(): ThreadController = threadController

    /** Background work; all of the app's threads are the main looper. */
    fun getBackground(): ThreadController = threadController
}
