/*
 * Drives the home fragment's overflow menu under Robolectric. The tests open the menu, read item
 * labels from the popup list's adapter, click items and check which activity, chooser or dialog
 * each one starts. Helpers are extensions on AppStart, so each test builds one app and reuses it
 * for several choices. choose() reopens the menu every time because choosing an item closes the
 * popup. The radar test also sets the trial counter and last-use time in GeneralOptions directly
 * before each choice and checks how a day elapsing changes the counter.
 */
package app.home2

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.ListView
import android.widget.PopupWindow
import billing.PurchaseScreen
import core.ErrorReporter
import hud.BaseHud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import app.ui.skin.IconButton
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import time.DateUtils
import yo.activity.AppStart
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.lib.mp.model.options.GeneralOptions
import yo.radar.RadarActivity

@RunWith(RobolectricTestRunner::class)
class OverflowMenuControllerTest {
    /**
     * Turns error reporting back on after every test, so a test that leaves it off does not carry
     * that into the next one.
     */
    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    /**
     * Reads the most recently shown popup from the application shadow; it is nullable because no
     * popup exists until the menu has been opened.
     */
    private val popup: PopupWindow? get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun AppStart.openMenu(): ListView {
        fragment.overflowMenuController.open()
        return popup!!.contentView.findViewById(R.id.overflow_menu_list)
    }

    /**
     * Maps every adapter position to its MenuItem label, giving tests text to match instead of
     * positions that depend on which items are present.
     */
    private fun ListView.labels() = (0 until adapter.count).map { (adapter.getItem(it) as MenuItem).label }

    /**
     * Takes several labels because an item's text can vary; the first position whose label is any
     * of them is clicked. When none match, the assertion message prints both the wanted and the
     * actual labels. idle() then lets the click's posted work run before the caller looks at
     * started activities.
     */
    private fun AppStart.choose(vararg labels: String) {
        val list = openMenu()
        val index = list.labels().indexOfFirst { it in labels }
        assertTrue("${labels.toList()} in ${list.labels()}", index >= 0)
        list.performItemClick(null, index, 0)
        idle()
    }

    private fun AppStart.nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Depth-first search that returns the first object of the given class, testing the node itself
     * before its children in child order; returns null when nothing in the subtree matches.
     */
    private fun find(o: DisplayObject, type: Class<*>): DisplayObject? {
        if (type.isInstance(o)) return o
        if (o is Container) for (child in o.children) find(child, type)?.let { return it }
        return null
    }

    @Test
    @Config(qualifiers = "land")
    fun theMoreButtonOpensTheMenuAndItsItemsDoTheirActions() {
        val app = AppStart()
        val more = find(app.fragment.win.gl.hud as BaseHud, IconButton::class.java)!!
        // A point one unit in from the button's top-left corner, converted to stage coordinates in
        // place, so the down and up events below land inside the button.
        val p = rs.lib.mp.pixi.Point(1f, 1f).also { more.localToGlobal(it, it) }
        val stage = app.fragment.win.gl.stage
        // A down followed by an up at the same point forms a tap; idle() afterwards lets its
        // handler show the popup.
        stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y))
        stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y))
        app.idle()
        assertTrue(popup!!.isShowing)
        val list = popup!!.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        assertTrue(list.labels().containsAll(listOf("Locations", "Landscape", "Weather", "Settings", "Share", "Problem?")))
        // This click bypasses choose(), so the popup is still the one the tap opened, and the
        // check below shows that choosing an item closes it.
        list.performItemClick(null, list.labels().indexOf("Weather"), 0)
        assertEquals(WeatherSettingsActivity::class.java.name, app.nextStarted().component?.className)
        assertFalse(popup!!.isShowing)

        app.choose("Settings")
        // Settings is started for a result, so it appears in nextStartedActivityForResult rather
        // than nextStartedActivity.
        assertEquals(SettingsActivity::class.java.name, shadowOf(app.activity).nextStartedActivityForResult.intent.component?.className)
        app.choose("Share")
        assertEquals(Intent.ACTION_CHOOSER, app.nextStarted().action)
        // The rate item starts a plain VIEW intent, so only the action is checked, not a
        // component.
        app.choose("Rate YoWindow")
        assertEquals(Intent.ACTION_VIEW, app.nextStarted().action)
        // the buy item's label is one of these, picked at random
        app.choose("No limits!", "Remove limitations", "Remove ads", "Get Full Version")
        assertEquals(PurchaseScreen::class.java.name, app.nextStarted().component?.className)
        app.choose("Landscape")
        assertTrue(app.fragment.landscapeOrganizerController.isOpen)
    }

    @Test
    fun theHeaderOpensTheAlarmsAndTheSurpriseMenu() {
        val app = AppStart()
        app.openMenu()
        // The alarm and surprise controls are in the popup's header view, outside the list, so
        // they are clicked directly rather than through performItemClick.
        popup!!.contentView.findViewById<android.view.View>(R.id.alarm).performClick()
        assertEquals(AlarmListActivity::class.java.name, app.nextStarted().component?.className)
        app.openMenu()
        popup!!.contentView.findViewById<android.view.View>(R.id.surprise).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun theRadarTrialCountsDownByDay_andOpensTheRadarWhileDaysAreLeft() {
        val app = AppStart()
        val info = app.fragment.getMainLocationInfo()
        // Sets a country code on the main location info for the radar flow; the last line clears
        // it again so it does not persist past this test.
        info.countryCode = "us"
        GeneralOptions.radarTrialDaysLeft = 3
        // With 3 days left and a last use at time 0, the dialog offers Open, and after opening the
        // count is still 3, so this first use spends no day.
        GeneralOptions.radarLastUseTimestamp = 0L
        app.choose("Radar")
        var trial = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Open", trial.getButton(DialogInterface.BUTTON_POSITIVE).text)
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        // The radar may be started either for a result or as a plain activity, so the result form
        // is read first and the plain one is used when that is null.
        assertEquals(RadarActivity::class.java.name, shadowOf(app.activity).nextStartedActivityForResult?.intent?.component?.className
            ?: app.nextStarted().component?.className)
        assertEquals(3, GeneralOptions.radarTrialDaysLeft)

        // Moving the last use back exactly 24 hours makes the next choice count one day: 3 becomes
        // 2, and the dialog still offers Open.
        GeneralOptions.radarLastUseTimestamp = DateUtils.currentTimeMillis() - 24 * 3600_000L
        app.choose("Radar")
        assertEquals(2, GeneralOptions.radarTrialDaysLeft)
        trial = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Open", trial.getButton(DialogInterface.BUTTON_POSITIVE).text)
        trial.dismiss()

        // With 0 days left, the dialog's positive button becomes the purchase offer instead of
        // Open.
        GeneralOptions.radarTrialDaysLeft = 0
        app.choose("Radar")
        trial = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Get Full Version", trial.getButton(DialogInterface.BUTTON_POSITIVE).text)
        info.countryCode = null
    }
}
