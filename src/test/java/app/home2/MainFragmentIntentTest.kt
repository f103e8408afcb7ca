/*
 * Starts the app through AppStart with an intent, or sends later ones through newIntent, and
 * checks where the main fragment routes each one. Landscape files and imports become the shown
 * landscape, and images go to the photo editor. Alarm, link and notification intents open their
 * own screens or dialogs. Deep-link days, times and saved locations change the moment and the
 * location. Either a force-update flag or an installed "yo.app" package stops the intent. The
 * FeatureFlags defaults and the selected location are global and are reset in finally.
 */
package app.home2

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.widget.TextView
import config.FeatureFlags
import core.ErrorReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import time.DateUtils
import yo.activity.AppStart
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.host.ui.alarm.AlarmListActivity
import yo.skyeraser.activity.SkyEraserActivity

@RunWith(RobolectricTestRunner::class)
class MainFragmentIntentTest {
    /**
     * Runs after every test and turns error reporting back on.
     */
    @After
    fun enableDiagnostics() = ErrorReporter.setEnabled(true)

    /**
     * The id of the landscape the GL view has loaded, or null when none is loaded.
     */
    private val AppStart.landscapeId get() = fragment.win.gl.landscapeView.landscape?.id

    @Test
    fun aLandscapeFileIsLoadedAndShown() {
        val uri = "file:///sdcard/Download/forest.yla"
        // The file URI string itself becomes the landscape id, and a second file intent replaces
        // it.
        val app = AppStart(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        assertEquals(uri, app.landscapeId)
        val next = "file:///sdcard/Download/lake.yla"
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(next)))
        assertEquals(next, app.landscapeId)
    }

    @Test
    fun aContentUriOfNothingShowsTheLoadError() {
        // A content URI that no provider answers shows the load-error toast.
        AppStart(Intent(Intent.ACTION_VIEW, Uri.parse("content://nobody.here/landscape/7")))
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anImageOpensThePhotoEditorWhoseResultReloadsTheLandscape() {
        val image = Uri.parse("content://media/external/images/media/5")
        // An image intent starts SkyEraserActivity for a result, with the same image URI as data.
        val app = AppStart(Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/jpeg"))
        val started = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(SkyEraserActivity::class.java.name, started.intent.component?.className)
        assertEquals(image, started.intent.data)
        val edited = "file:///data/landscapes/photo1"
        // A result with a data URI and param_landscape_updated true loads that URI as the
        // landscape.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse(edited)).putExtra("param_landscape_updated", true))
        app.idle()
        assertEquals(edited, app.landscapeId)

        // A shared image arrives through EXTRA_STREAM and is routed to the same editor, with the
        // stream URI as data.
        app.newIntent(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image))
        assertEquals(image, shadowOf(app.activity).nextStartedActivityForResult.intent.data)
    }

    @Test
    fun alarmIntents() {
        val app = AppStart()
        app.newIntent(Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM"))
        assertEquals(AlarmListActivity::class.java.name, shadowOf(app.activity).nextStartedActivity.component?.className)
        // A triggered alarm with an id puts the activity into alarm window mode and shows a
        // dialog.
        app.newIntent(Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED").putExtra("alarm_id", 3L))
        assertTrue(app.activity.isAlarmWindowMode())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun landscapeAndCommentLinksOpenTheirCard() {
        val app = AppStart()
        // A landscape link opens the organizer, and the full URL is its scroll target.
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://landscape.weatherapp.example/l/634")))
        val organizer = app.fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!
        assertEquals("http://landscape.weatherapp.example/l/634", organizer.requireArguments().getString("extra_scroll_to_landscape"))
        // A "#commento-" fragment opens the comments fragment instead. The last path segment
        // becomes shortId and the text after "commento-" becomes hex.
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://landscape.weatherapp.example/l/634#commento-db1d")))
        val comments = app.fragment.childFragmentManager.findFragmentByTag("comments")!!
        assertEquals("634", comments.requireArguments().getString("shortId"))
        assertEquals("db1d", comments.requireArguments().getString("hex"))
    }

    @Test
    fun newLandscapesNotificationsAndLocationPermissionIntents() {
        val app = AppStart()
        // The new-landscapes intent opens the organizer in its container.
        app.newIntent(Intent("yo.activity.ACTION_NEW_LANDSCAPES"))
        assertNotNull(app.fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container))
        // the guide ends with the organizer, and the next new landscapes open it again
        app.fragment.landscapeOrganizerController.onBackPressed()
        app.idle()
        // Closing the organizer ends the guide, so nothing holds the guide slot when the next
        // intent arrives.
        assertNull(app.fragment.win.guideController.currentGuide)
        app.newIntent(Intent("yo.activity.ACTION_NEW_LANDSCAPES"))
        assertTrue(app.fragment.landscapeOrganizerController.isOpen)

        // A notification origin extra makes the message extra show in a dialog.
        app.newIntent(Intent(Intent.ACTION_MAIN).putExtra("origin", "firebase-notification").putExtra("title", "News").putExtra("message", "Spring is here"))
        assertEquals("Spring is here", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)

        // The wallpaper location-permission intent shows a dialog with its own message.
        app.newIntent(Intent("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION"))
        assertEquals("YoWindow Wallpaper is not able to display your current location.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
    }

    @Test
    fun theDayOfADeepLinkIsShown_aBadLocationIsNot() {
        // A date extra with the "#home" location sets the moment's local day at launch.
        val app = AppStart(Intent(Intent.ACTION_MAIN).putExtra("date", "2030-06-15").putExtra("locationId", "#home"))
        val moment = app.fragment.win.model.momentModel.moment
        assertEquals(DateUtils.parseDate("2030-06-15"), moment.localDay)

        // An unusable location id shows the load-error toast and drops the whole intent, so its
        // time is never applied.
        app.newIntent(Intent(Intent.ACTION_MAIN).putExtra("locationId", "oxford").putExtra("time", "2030-06-16T08:00"))
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
        // The test cycles pause and resume and idles before each check of the moment.
        app.controller.pause().resume()
        app.idle()
        assertEquals(DateUtils.parseDate("2030-06-15"), moment.localDay)

        // A time extra alone sets localTimeMs to the parsed time.
        app.newIntent(Intent(Intent.ACTION_MAIN).putExtra("time", "2030-06-16T08:00"))
        app.controller.pause().resume()
        app.idle()
        assertEquals(DateUtils.parseTime("2030-06-16T08:00"), moment.localTimeMs)

        // A day that does not exist, February 30, is ignored, and the time set before is kept.
        app.newIntent(Intent(Intent.ACTION_MAIN).putExtra("date", "2031-02-30"))
        app.controller.pause().resume()
        app.idle()
        assertEquals(DateUtils.parseTime("2030-06-16T08:00"), moment.localTimeMs)
    }

    @Test
    fun theSavedLocationOfAnIntentIsShownWithItsLandscape_anUnsavedOneIsNot() {
        // Three saved locations. Only the second gets the train landscape.
        for (id in listOf("gn:3161732", "gn:3094802", "gn:2735943")) LocationInfoCollection.put(LocationInfo(id))
        LocationInfoCollection.get("gn:3094802").landscapeId = "com.yowindow.train"
        try {
            // Launching with a saved id makes it the main location, shown with its own landscape.
            val app = AppStart(Intent(Intent.ACTION_MAIN).putExtra("locationId", "gn:3094802"))
            val location = app.fragment.win.model.location
            assertEquals("gn:3094802", location.mainId)
            assertEquals("com.yowindow.train", app.landscapeId)
            // The saved id becomes main with the village landscape. The unsaved id that follows
            // leaves the same location and landscape in place.
            for (id in listOf("gn:2735943", "gn:1000001")) {
                app.newIntent(Intent(Intent.ACTION_MAIN).putExtra("locationId", id))
                app.controller.pause().resume()
                app.idle()
                assertEquals("gn:2735943", location.mainId)
                assertEquals("com.yowindow.village", app.landscapeId)
            }
        } finally {
            // the next start shows home again
            YoModel.locationManager.repository.selectedId = null
        }
    }

    @Test
    fun anImportedLandscapeIsLoadedAndSelected() {
        val app = AppStart()
        // Builds and starts the import task for a content URI. After idling, "file:meadow.yla" is
        // both the shown landscape and the main location's landscape id.
        MainFragment.LandscapeImportTaskFactory(Uri.parse("content://downloads/meadow.yla"), app.fragment).build().start()
        app.idle()
        assertEquals("file:meadow.yla", app.landscapeId)
        assertEquals("file:meadow.yla", app.fragment.win.model.location.mainInfo?.landscapeId)
    }

    @Test
    fun aForceUpdateOrAnEditionConflictStopsTheIntent() {
        val viewAlarms = Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM")
        // With a package named "yo.app" installed, the launch shows a dialog and the alarm list is
        // not started.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "yo.app" })
        val app = AppStart(viewAlarms)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(app.activity).nextStartedActivity)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).deletePackage("yo.app")

        // remote config answers its in-app defaults; the test sets the flag where they are
        @Suppress("UNCHECKED_CAST")
        val flags = FeatureFlags::class.java.getDeclaredField("DEFAULTS").apply { isAccessible = true }.get(null) as MutableMap<String, Any>
        // A true force_update_required default also stops the intent.
        flags["force_update_required"] = true
        try {
            val updating = AppStart(viewAlarms)
            assertNull(shadowOf(updating.activity).nextStartedActivity)
        } finally {
            flags["force_update_required"] = false
        }
        // With both conditions cleared, the same intent starts AlarmListActivity.
        assertEquals(AlarmListActivity::class.java.name, shadowOf(AppStart(viewAlarms).activity).nextStartedActivity.component?.className)
    }
}
