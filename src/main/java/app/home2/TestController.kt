/*
 * Offers debug actions on top of the main fragment and its window. These are a test run that
 * queues a no-op task and requests a station list, a flag reset, and shortcuts into the landscape
 * guide, a pack, a link and the landscape organizer.
 */
package app.home2

import android.os.Bundle
import app.guide.NewLandscapesGuide
import app.AppWindow
import core.Log
import core.BuildFlags
import core.Task
import rs.lib.mp.json.JsonRequest
import rs.lib.mp.task.Task as RsTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.options.GeneralSettings
import java.util.Random

/**
 * Class to test new Android features and services
 *
 */
class TestController(private val fragment: MainFragment) {

    private val win: AppWindow
        get() = fragment.win

    private var random = Random()

    fun reset() {
    }

    /**
     * The task and the request run only in test builds, but the final log line is written in every
     * build.
     */
    fun runTest() {
        if (BuildFlags.isTestBuild) {
            win.threadQueue.enqueue(NoOpTask())
            requestStationList()
        }
        Log.info("TestController", "test: finished!")
    }

    class NoOpTask : Task {
        public override fun run() {}
    }

    /**
     * The request's finish listener only logs success and the error; the response body is not
     * read.
     */
    private fun requestStationList() {
        val request = JsonRequest(
            "http://beta.weatherapp.example/cgi-bin/wimo/server/index.pl?request=station_list&lat=40.71000&lon=-74.01000&output=json&format=2&cid=YOUR_CLIENT_ID&client=android&build=2.32.9"
        )
        request.onFinishCallback = StationListLogger(request)
        request.start()
    }

    fun resetUpgradeFlag() {
        GeneralSettings.setBoolean("upgraded_to_2_29_10", false)
    }

    private class StationListLogger(private val request: JsonRequest) : RsTask.OnFinishListener {
        public override fun onFinish(event: TaskEvent) {
            Log.info("onFinish(), isSuccess=" + request.isSuccess + ", error=" + request.error)
        }
    }

    /**
     * The guide is started with all three switches on: showAll, welcome and silent.
     */
    fun showDebugScreen() {
        val host = win.guideController
        val controller = NewLandscapesGuide(host)
        controller.showAll = true
        controller.welcome = true
        controller.silent = true
        host.startGuide(controller)
    }

    fun openOceanPack() {
        fragment.landscapeCardController.openPack("com.yowindow.ocean", null)
    }

    fun openLandscapeLink() {
        fragment.landscapeCardController.openLink("http://landscape.weatherapp.example/l/634#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923")
    }

    fun scrollToLandscape() {
        // The Bundle asks the organizer to scroll to the given landscape and to the middle;
        // beginActivityLaunch is called before navigate.
        val args = Bundle().apply {
            putString("extra_scroll_to_landscape", "http://landscape.weatherapp.example/l/2866")
            putBoolean("extra_scroll_to_middle", true)
        }
        fragment.beginActivityLaunch()
        fragment.landscapeOrganizerController.navigate(args)
    }


}
