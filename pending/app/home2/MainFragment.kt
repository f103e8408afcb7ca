package app.home2

import android.net.Uri
import android.view.View
import platform.AppContextProvider
import landscapes.LandscapeImportTask
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task as TaskBase
import rs.lib.mp.task.TaskBuilder
import status.StatusMonitor
import core.Log as Logger
import core.Task
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask

open class MainFragment {
    private class ReloadLandscapeRunnable(val mainFragment: MainFragment) : Task {

        override fun run() {
            // Skips the expand when the fragment was disposed before this task ran.
            if (mainFragment.isDisposed()) {
                return
            }
            mainFragment.doExpandToRect()
        }
    }

    private class NoOpObjectEventListener : EventListener<Any> {
        override fun onEvent(event: Any) {

        }
    }

    /**
     * Hides the view whenever any event arrives, whatever its payload.
     */
    private class HideViewListener(private val view: View) : EventListener<Any> {
        override fun onEvent(event: Any) {
            view.visibility = View.GONE
        }
    }

    class LandscapeImportTaskFactory(private val uri: Uri, val mainFragment: MainFragment) : TaskBuilder {

        override fun build(): TaskBase {
            val task = LandscapeImportTask(uri.toString())
            task.onFinishSignal.add(LandscapeImportListener(task, mainFragment))
            return task
        }

        private class LandscapeImportListener(val task: LandscapeImportTask, val mainFragment: MainFragment) :
            EventListener<Event> {

            override fun onEvent(event: Event) {
                val landscapeId = task.landscapeId
                // A missing landscape id is logged as an import failure; the cancel and disposal
                // checks come after it.
                if (landscapeId == null) {
                    Logger.error("landscape import error")
                    return
                }
                if (task.isCancelled) {
                    return
                }
                if (mainFragment.isDisposed()) {
                    return
                }
                // Any progress task still running is cancelled before the imported landscape is
                // loaded.
                val progressTask = mainFragment.progressTask
                if (progressTask != null && progressTask.isRunning) {
                    progressTask.cancel()
                }
                Logger.info("MainFragment", "importing landscape finished - $landscapeId")
                val context = mainFragment.win.landscapeController.glView.landscapeModel.context
                val landscape =
                    LandscapeLoadTask(
                        context,
                        landscapeId
                    )
                mainFragment.landscapeLoadTask = landscape
                // Loads the full landscape, not a preview, and queues it on the landscape
                // controller's load queue.
                landscape.isPreview = false
                mainFragment.win.landscapeController.landscapeLoadQueue.add(landscape, true)

                // Selection goes through the main thread, so disposal is checked again when the
                // posted block runs.
                AppContextProvider.instance.mainThreadController.post {
                    if (mainFragment.isDisposed()) {
                        return@post
                    }
                    val landscapeInfo = mainFragment.win.model.locationManager
                    landscapeInfo.mainSelectLandscape(landscapeId)
                }
            }
        }
    }

    private class ImportUriFinishListener(private val mainFragment: MainFragment, private val uri: Uri?) :
        EventListener<Event> {

        override fun onEvent(event: Event) {
            // Progress is hidden even when the fragment is already disposed; only the open step is
            // skipped.
            mainFragment.hideProgress()
            if (mainFragment.isDisposed()) {
                return
            }
            val landscapeId = mainFragment.resolveLandscapeId(uri)
            mainFragment.openLandscape(landscapeId, true)
        }
    }

    private class ResolvedLandscapeAction(private val mainFragment: MainFragment, private val landscapeId: String?) :
        () -> Unit {

        override fun invoke() {
            if (mainFragment.isDisposed()) {
                return
            }
            val landscapeInfo = mainFragment.win.model.locationManager
            // Does nothing when the resolved landscape is already the main one, so there is no
            // redundant back-stack selection.
            if (landscapeInfo.mainResolvedId == landscapeId) {
                return
            }
            mainFragment.backStackController.select(landscapeId)
        }

    }

    private class MainInfoUpdateAction(private val mainFragment: MainFragment) : () -> Unit {

        override fun invoke() {
            if (mainFragment.isDisposed()) {
                return
            }
            val locationInfo =
                mainFragment.win.model.locationManager.mainInfo ?: throw IllegalStateException("Required value was null.")
            mainFragment.setMainLocationInfo(locationInfo)
        }
    }

    private class NoOpUriEventListener : EventListener<StatusMonitor.Change> {
        override fun onEvent(event: StatusMonitor.Change) {

        }
    }

    private class NoOpTaskEventListener : EventListener<StatusMonitor.Change> {
        override fun onEvent(event: StatusMonitor.Change) {

        }
    }

    private class FilePurgeStartListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            core.Log.print("FilePurgeManager.runningFileTasks.start")
        }
    }

    private class FilePurgeFinishListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            Logger.debug("FilePurgeManager.runningFileTasks.finish")
        }
    }


}
