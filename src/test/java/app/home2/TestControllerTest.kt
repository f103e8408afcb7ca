/*
 * Calls the home fragment's test controller actions and checks the arguments of the child
 * fragments they open. The pack and scroll actions are checked through the landscape organizer
 * container, and the link action through the fragment tagged comments. Debug mode is then switched
 * on to reach the overflow menu's Test item, whose run is confirmed by a log line under the yo
 * tag, and is switched off again in finally. A second test opens the debug screen and reads its
 * dialog's OK button text.
 */
package app.home2

import android.widget.ListView
import android.widget.Button
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import yo.lib.mp.model.options.DebugOptions
import yo.activity.AppStart
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class TestControllerTest {
    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    /**
     * Looks the organizer fragment up again on each read, since each action may replace it; the !!
     * fails the test if the container holds nothing.
     */
    private val AppStart.organizerArgs
        get() = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!.requireArguments()

    @Test
    fun itsActionsOpenThePackTheCommentsAndTheOrganizerScrolled() {
        val app = AppStart()
        val test = app.fragment.testController
        test.openOceanPack()
        app.idle()
        assertEquals("com.yowindow.ocean", app.organizerArgs.getString("extra_pack"))
        test.openLandscapeLink()
        app.idle()
        assertEquals("634", app.fragment.childFragmentManager.findFragmentByTag("comments")!!.requireArguments().getString("shortId"))
        test.scrollToLandscape()
        app.idle()
        assertEquals("http://landscape.weatherapp.example/l/2866", app.organizerArgs.getString("extra_scroll_to_landscape"))
        // the overflow menu's test item, in debug mode
        DebugOptions.isDebugMode = true
        try {
            app.fragment.overflowMenuController.open()
            val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.overflow_menu_list)
            val item = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).label == "Test" }
            // Passes a real item view built by the adapter for that position, instead of null, to
            // the click.
            list.performItemClick(list.adapter.getView(item, null, list), item, 0)
            // The Test item's success is only visible through the log, so the captured logs for
            // the yo tag are searched.
            assertTrue(ShadowLog.getLogsForTag("yo").any { it.msg.contains("test: finished!") })
        } finally {
            DebugOptions.isDebugMode = false
        }
    }

    @Test
    fun itsDebugScreenWelcomesTheNewLandscapes() {
        val app = AppStart()
        app.fragment.testController.showDebugScreen()
        app.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Try", dialog.findViewById<Button>(R.id.ok_button).text)
    }
}
