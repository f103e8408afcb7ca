/*
 * Drives the debug menu that is reached from the overflow menu. openDebugMenu turns debug mode on,
 * opens the overflow popup and clicks its "Debug" row, then returns the list of the dialog that
 * opens. names and click find rows by their label. Actions that this build leaves off the list are
 * reached through run, which builds a one-item list and calls DebugMenuItemClickListener directly.
 * Dump actions are checked through log lines under the "yo" tag, and tearDown restores debug mode
 * and both server URLs, which are global.
 */
package app.home2

import android.app.NotificationManager
import android.content.Context
import android.widget.EditText
import android.widget.ListView
import android.app.AlertDialog
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import yo.activity.AppStart
import yo.app.R
import yo.lib.android.SimpleMenuAdapter
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.server.YoServer

@RunWith(RobolectricTestRunner::class)
class DebugMenuTest {
    @After
    fun tearDown() {
        ErrorReporter.setEnabled(true)
        // DebugOptions and YoServer keep their values across tests, so the server URL is set back
        // to the local default.
        DebugOptions.isDebugMode = false
        DebugOptions.serverUrl = null
        YoServer.serverUrl = "http://localhost:8080"
    }

    private fun AppStart.openDebugMenu(): ListView {
        // Set before the menu opens. The options dump later reports it as true.
        DebugOptions.isDebugMode = true
        fragment.overflowMenuController.open()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        // Finds the overflow row labelled "Debug". first throws if no such row exists.
        val debug = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).label == "Debug" }
        list.performItemClick(list.adapter.getView(debug, null, list), debug, 0)
        return ShadowDialog.getLatestDialog().findViewById(R.id.list)
    }

    private fun ListView.names() = (0 until adapter.count).map { (adapter.getItem(it) as SimpleMenuAdapter.Item).name }

    /**
     * Finds the row's position from its label, then clicks the view the adapter builds for that
     * position.
     */
    private fun ListView.click(name: String) = names().indexOf(name).let { performItemClick(adapter.getView(it, null, this), it, 0) }

    /** An action of the menu that this build's flags leave out of its list. */
    private fun AppStart.run(name: String, id: String) {
        // The listener gets a list holding only the wanted item, a DebugMenu over the fragment's
        // win, and a new dialog that is never shown.
        val list = ListView(activity)
        list.adapter = SimpleMenuAdapter(activity, R.layout.simple_list_item, R.id.simple_list_item, arrayOf(SimpleMenuAdapter.Item(name, id)))
        DebugMenu.DebugMenuItemClickListener(list, DebugMenu(fragment.win), AlertDialog.Builder(activity).create(), fragment)
            .onItemClick(list, list.adapter.getView(0, null, list), 0, 0)
        idle()
    }

    /**
     * True when any message logged under "yo" contains the text.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("yo").any { text in it.msg }

    @Test
    fun itsListedActionsDoTheirWork() {
        val app = AppStart()
        val list = app.openDebugMenu()
        // The exact labels and order this build lists.
        assertEquals(listOf("Test 2", "Dump Sprite Tree", "Dump Device info", "Dump Options", "Call garbage collector", "Clean landscape cache"), list.names())
        list.click("Dump Sprite Tree")
        app.idle()
        assertTrue(logged("YoStage"))
        // Clears the log so the next check sees only what the device-info dump wrote.
        ShadowLog.clear()
        list.click("Dump Device info")
        assertFalse(logged("YoStage"))
        assertTrue(ShadowLog.getLogsForTag("yo").isNotEmpty())
        list.click("Clean landscape cache")
        assertEquals("Cache cleaned", ShadowToast.getTextOfLatestToast())
        // the debug mode was just turned on to open the menu
        list.click("Dump Options")
        app.idle()
        // The trailing newline is part of the expected line.
        assertTrue(logged("DebugOptions.isDebugMode = true\n"))
    }

    @Test
    fun discardUnlimitedOnAFreeBuildThatIsUnlocked() {
        val app = AppStart()
        // An unlocked-for-people billing model puts "Discard unlimited" first in the list. The
        // finally block clears the flag again.
        YoModel.licenseManager.billingModel.isUnlockedForPeople = true
        try {
            val list = app.openDebugMenu()
            assertEquals("Discard unlimited", list.names().first())
            list.click("Discard unlimited")
            assertFalse(YoModel.licenseManager.isUnlimited)
        } finally {
            YoModel.licenseManager.billingModel.isUnlockedForPeople = false
        }
    }

    @Test
    fun theActionsOfInternalAndDebugBuilds() {
        val app = AppStart()
        // The "Server" action opens a dialog with a text field.
        app.run("Server", "server")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The field is found by android.R.id.edit, or else it is the dialog's whole custom view.
        dialog.findViewById<EditText>(android.R.id.edit)?.setText("http://localhost:9000")
            ?: (shadowOf(dialog).view as EditText).setText("http://localhost:9000")
        // The positive button stores the URL in DebugOptions and YoServer both.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        assertEquals("http://localhost:9000", DebugOptions.serverUrl)
        assertEquals("http://localhost:9000", YoServer.serverUrl)

        // This action posts exactly one notification.
        app.run("Rain notification", "rainNotification")
        val notifications = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(1, shadowOf(notifications).allNotifications.size)

        // The tutorial started here completes once local time moves forward by one hour and is
        // applied.
        app.run("TimeSwipeTutorial", "timeSwipeTutorial")
        val moment = app.fragment.win.model.momentModel.moment
        moment.setLocalTime(moment.localTimeMs + 3600_000L)
        moment.apply()
        assertTrue(app.fragment.win.homeController.isComplete())

        // This action opens the landscape organizer.
        app.run("Old landscape organizer", "oldLandscapeOrganizer")
        assertTrue(app.fragment.landscapeOrganizerController.isOpen)
    }
}
