package screen

import app.AppWindow
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.server.YoServer

/**
 * Loads what the main screen shows before it is ready: the saved locations from the options
 * database, and then the selected one as the window's location, whose weather it starts to load.
 */
class ScreenLoadTask(private val win: AppWindow) : Task() {
    override fun doStart() {
        val manager = win.model.locationManager
        manager.load().onFinishSignal.add(EventListener<TaskEvent> {
            win.model.location.mainId = manager.selectedId
            DebugOptions.serverUrl?.let { YoServer.serverUrl = it }
            win.model.location.weather.load()
            done()
        })
    }
}
