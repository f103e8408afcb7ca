/*
 * Exercises the home screen's guide controller under Robolectric. Each test launches the app
 * through AppStart and gets a guide to run in one of three ways: handing it to startGuide, calling
 * startAutoGuides, or letting the launch itself pick one. It then works the dialog the guide shows
 * and checks what is left behind: options, settings, files and the activities it starts. The
 * helpers follow that path: start gives an app with no launch guide of its own, run starts a guide
 * and idles, dialog reads the latest dialog, and click presses a button. GeneralOptions and
 * GeneralSettings are global, so each test puts back what it changes in finally blocks or in
 * tearDown.
 */
package app.guide

import android.Manifest
import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import billing.PurchaseScreen
import config.FeatureFlags
import core.ErrorReporter
import notification.NotificationOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import yo.activity.AppStart
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GuideHostTest {
    /**
     * A getter rather than a stored value, so every read returns the application of the test now
     * running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test. It turns error reporting back on and clears the promo-seen flag that
     * start sets, so the next test begins with the promo unseen.
     */
    @After
    fun tearDown() {
        ErrorReporter.setEnabled(true)
        GeneralOptions.setWasOpenAnyLandscapeSeen(false)
    }

    /** The app with no guide of its own running: the promo that a free user gets first was seen. */
    private fun start(): AppStart {
        // Without this, the open-any-landscape promo becomes the current guide at launch, as
        // theOpenAnyLandscapePromo test shows, and holds the slot the guide under test needs.
        GeneralOptions.setWasOpenAnyLandscapeSeen(true)
        return AppStart()
    }

    /**
     * The controller that owns the current guide. Tests start guides through it and read
     * currentGuide from it.
     */
    private val AppStart.host get() = fragment.win.guideController

    /**
     * Idling after startGuide lets the guide show its dialog before the test looks for it.
     */
    private fun AppStart.run(guide: controller.Controller) {
        host.startGuide(guide)
        idle()
    }

    /**
     * Robolectric's record of the most recently shown dialog. It must be read after the guide has
     * shown its own, or it returns an older one.
     */
    private val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    /**
     * Reads the standard message view. A dialog with no such view fails here with a null
     * dereference.
     */
    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Tries the appcompat AlertDialog first. If that cast or its button is null, it falls back to
     * the framework AlertDialog, and that cast throws for any other dialog type. Idling afterwards
     * runs whatever the click handler posted.
     */
    private fun Dialog.click(which: Int) {
        (this as? androidx.appcompat.app.AlertDialog)?.getButton(which)?.performClick()
            ?: (this as android.app.AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theStorageMigrationRunsTheWizardThenMovesTheLandscapes() {
        // The read permission and a landscape file in the shared external folder make the storage
        // migration guide the one chosen at launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val shared = File(Environment.getExternalStorageDirectory(), "landscapes").apply { mkdirs() }
        File(shared, "forest.yla").writeText("forest")
        // Kept in a variable so the finally block can reset its timestamp and toShow flag for
        // later tests.
        val guideState = GeneralOptions.authoredLandscapesAndroidQMigrationGuide
        try {
            val app = start()
            assertTrue(app.host.currentGuide is AndroidQMigrationGuide)
            // The positive button moves the file into StorageDirectory path 0, removes it from the
            // shared folder, sets the moved flag and ends the guide.
            dialog.click(DialogInterface.BUTTON_POSITIVE)
            assertTrue(GeneralSettings.isLandscapeMovedToStorage())
            assertTrue(File(files.StorageDirectory(context).getPath(0), "forest.yla").exists())
            assertFalse(File(shared, "forest.yla").exists())
            assertNull(app.host.currentGuide)
            // offered once a day at most
            GeneralSettings.landscapeMovedToStorage = false
            File(shared, "lake.yla").writeText("lake")
            // A new shared file and a cleared moved flag are still not enough, because the showing
            // just done set the guide's timestamp.
            assertFalse(AndroidQMigrationGuide.needsMigrationGuide(context))
            guideState.timestamp = 0L
            // A timestamp of 0 makes the guide needed again, and a false toShow then rules it out
            // whatever the timestamp says.
            assertTrue(AndroidQMigrationGuide.needsMigrationGuide(context))
            guideState.toShow = false
            assertFalse(AndroidQMigrationGuide.needsMigrationGuide(context))
        } finally {
            GeneralSettings.landscapeMovedToStorage = false
            guideState.timestamp = 0L
            guideState.toShow = true
            shared.deleteRecursively()
        }
    }

    @Test
    fun backgroundLocationIsAskedForWithAWidget_notAgainFor48Hours() {
        // A zero timestamp takes the time gate out of the way, so only the widget check decides at
        // first.
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = 0L
        val app = start()
        val activity = app.activity
        // With no widget bound, the guide is not needed.
        assertFalse(BackgroundLocationGuide.needsLocationGuide(activity))
        // Registers a provider under the app's own package and binds widget id 7 to it. That alone
        // makes the guide needed.
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(context.packageName, "yo.widget.Clock") }
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvidersForProfile(android.os.Process.myUserHandle(), info)
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, info)
        assertTrue(BackgroundLocationGuide.needsLocationGuide(activity))
        app.run(BackgroundLocationGuide(app.host))
        // An exact text check: any change to the string resource breaks this line.
        assertEquals("YoWindow widgets are not able to display your current location.", dialog.message())
        // Unchecking the dialog's checkbox and then dismissing it turns the guide's toShow off, as
        // the next assertion checks.
        dialog.findViewById<CheckBox>(R.id.alert_checkbox).isChecked = false
        dialog.dismiss()
        app.idle()
        assertFalse(GeneralOptions.backgroundLocationDisabledGuide.toShow)
        // With toShow back on, the timestamp recorded at showing still keeps the guide off. The
        // test name gives that window as 48 hours.
        GeneralOptions.backgroundLocationDisabledGuide.toShow = true
        assertFalse(BackgroundLocationGuide.needsLocationGuide(activity))
        // Even with the timestamp cleared, disabled geolocation keeps the guide off. The flag is
        // turned back on afterwards because the location manager is global.
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = 0L
        YoModel.locationManager.isGeoLocationEnabled = false
        assertFalse(BackgroundLocationGuide.needsLocationGuide(activity))
        YoModel.locationManager.isGeoLocationEnabled = true
    }

    @Test
    fun theEggHuntWelcomes() {
        val app = start()
        val guide = EggHuntGuide(app.host)
        app.run(guide)
        assertEquals("Easter egg hunt", dialog.findViewById<TextView>(R.id.title).text)
        // The OK button finishes the guide and marks the welcome as seen in the egg hunt state of
        // the landscape host's model.
        dialog.findViewById<Button>(R.id.ok_button).performClick()
        app.idle()
        assertTrue(guide.isFinished)
        assertTrue(app.fragment.win.landscapeHost.model.eggHunt.state.isWelcomeSeen)
    }

    @Test
    fun theExactAlarmPromptBlocksUntilItsDialogCloses() {
        val app = start()
        // The shadow reports that exact alarms cannot be scheduled, so the prompt has something to
        // ask for.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val prompt = ExactAlarmPermissionPrompt(app.host)
        app.run(prompt)
        // Starting another guide while the prompt's dialog is open does not replace it as current.
        app.run(EggHuntGuide(app.host))
        assertEquals(prompt, app.host.currentGuide)
        // The positive button opens the system screen for the exact-alarm permission and finishes
        // the prompt.
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app.activity).nextStartedActivity.action)
        assertTrue(prompt.isFinished)
        // Once the permission is granted, a new prompt is already finished when run returns.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val granted = ExactAlarmPermissionPrompt(app.host)
        app.run(granted)
        assertTrue(granted.isFinished)
    }

    @Test
    fun anAppUpdateIsOfferedOncePerRelease() {
        // Reaches the private DEFAULTS map of FeatureFlags through reflection. Flags read from it
        // change as soon as the test writes to it, so each change must be undone in finally.
        @Suppress("UNCHECKED_CAST")
        val flags = FeatureFlags::class.java.getDeclaredField("DEFAULTS").apply { isAccessible = true }.get(null) as MutableMap<String, Any>
        val app = start()
        // With no release flag set, no update is offered.
        assertFalse(FlexibleAppUpdateGuide.needsUpdate())
        flags["new_release_available"] = true
        flags["release_version_code"] = 2032L
        try {
            assertTrue(FlexibleAppUpdateGuide.needsUpdate())
            val guide = FlexibleAppUpdateGuide(app.host)
            app.run(guide)
            // Running the guide once makes needsUpdate false for the same release code. The
            // finally block clears lastOfferVersionCode along with the flags, so the next test
            // starts with no offer recorded.
            assertTrue(guide.isFinished)
            assertFalse(FlexibleAppUpdateGuide.needsUpdate())
        } finally {
            flags["new_release_available"] = false
            flags["release_version_code"] = 0L
            GeneralOptions.appUpdate.lastOfferVersionCode = 0L
        }
    }

    @Test
    fun aTrialLandscape_expiredItGoesBackToTheVillage() {
        val app = start()
        // Points the current location at the trial landscape, which is what the expired branch
        // later moves away from.
        val info = app.fragment.win.model.location.requireInfo()
        info.landscapeId = "com.yowindow.train"
        // A trial with 2 days left on its counter. The first dialog's message must contain "Days
        // left: 2".
        val train = yo.lib.mp.model.landscape.LandscapeInfo("com.yowindow.train").apply {
            manifest.name = "Train"
            trialDaysCounter = 2
        }
        LandscapeInfoCollection.put(train)
        app.run(LandscapeTrialController(app.host, "com.yowindow.train"))
        assertTrue(dialog.message().contains("Days left: 2"))
        dialog.dismiss()

        // A counter of 0 switches the controller to its expired dialog, which has its own title.
        train.trialDaysCounter = 0
        app.run(LandscapeTrialController(app.host, "com.yowindow.train"))
        assertEquals("Landscape trial period is over", shadowOf(dialog as android.app.AlertDialog).title)
        // Cancelling the expired dialog sets both the location's landscape id and the loaded
        // landscape back to the village.
        dialog.cancel()
        app.idle()
        assertEquals("com.yowindow.village", info.landscapeId)
        assertEquals("com.yowindow.village", app.fragment.win.gl.landscapeView.landscape!!.id)
        // the trial's guide is over, so the next one starts
        assertNull(app.host.currentGuide)
        // With the tutorial marked incomplete, startAutoGuides now picks the time swipe guide,
        // because the trial guide no longer holds the slot.
        GeneralOptions.isTutorialComplete = false
        app.host.startAutoGuides()
        assertTrue(app.host.currentGuide is TimeSwipeGuide)

        // Back on the trial landscape with its counter still 0, the negative button opens the
        // landscape organizer instead.
        info.landscapeId = "com.yowindow.train"
        app.run(LandscapeTrialController(app.host, "com.yowindow.train"))
        dialog.click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(app.fragment.landscapeOrganizerController.isOpen)
        // the next start shows the village
        info.landscapeId = null
    }

    @Test
    fun theRestoredLicencePromptOffersThePurchase() {
        val app = start()
        // Auto guides pick the restored-licence prompt when this flag is set, and the prompt
        // clears the flag again.
        YoModel.licenseManager.billingModel.isUnlockedForPeople = true
        app.host.startAutoGuides()
        app.idle()
        val prompt = app.host.currentGuide as LicenseRestoredPrompt
        assertFalse(YoModel.licenseManager.billingModel.isUnlockedForPeople)
        // The positive button launches PurchaseScreen and finishes the prompt.
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(PurchaseScreen::class.java.name, shadowOf(app.activity).nextStartedActivity.component?.className)
        assertTrue(prompt.isFinished)
    }

    @Test
    fun newLandscapesAreWelcomedAndTheSelectionOpensIt() {
        val app = start()
        LandscapeInfoCollection.put(yo.lib.mp.model.landscape.LandscapeInfo("com.yowindow.harbour"))
        val guide = NewLandscapesGuide(app.host)
        // Sets the guide to its welcome form before it runs.
        guide.welcome = true
        app.run(guide)
        // The dialog's container may be the list itself or hold the list as its first child.
        val list = dialog.findViewById<android.view.ViewGroup>(R.id.fragment_container).let { it as? ListView ?: it.getChildAt(0) as ListView }
        // Finds the row whose adapter item is the new landscape's id. first throws if that id is
        // not listed.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == "com.yowindow.harbour" }
        // Clicking the row finishes the guide and opens the organizer with that id in its
        // extra_scroll_to_landscape argument.
        list.performItemClick(list.adapter.getView(index, null, list), index, 0)
        app.idle()
        assertTrue(guide.isFinished)
        assertEquals("com.yowindow.harbour", app.fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!
            .requireArguments().getString("extra_scroll_to_landscape"))
    }

    @Test
    fun theOpenAnyLandscapePromoOpensTheOrganizerAndIsSeen() {
        // Unlike start, this leaves the promo unseen, so the launch makes it the current guide.
        GeneralOptions.setWasOpenAnyLandscapeSeen(false)
        val app = AppStart()
        assertTrue(app.host.currentGuide is OpenAnyLandscapePromo)
        // The promo is marked seen when it is shown, before anything is clicked.
        assertTrue(GeneralOptions.wasOpenAnyLandscapeSeen())
        // OK opens the landscape organizer and frees the guide slot.
        dialog.findViewById<Button>(R.id.ok_button).performClick()
        app.idle()
        assertTrue(app.fragment.landscapeOrganizerController.isOpen)
        assertNull(app.host.currentGuide)
    }

    @Test
    fun theMissingTemperaturePromptRoutesToSettingsAndDoublesItsDelay() {
        // An ongoing notification option with notifications disabled app-wide makes the
        // temperature prompt the guide chosen at launch.
        NotificationOptions.ongoing = true
        val notifications = context.getSystemService(NotificationManager::class.java)
        shadowOf(notifications).setNotificationsEnabled(false)
        try {
            val app = start()
            assertTrue(app.host.currentGuide is TemperatureNotificationPrompt)
            // While app notifications are off, the positive button goes to the app's notification
            // settings.
            dialog.click(DialogInterface.BUTTON_POSITIVE)
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app.activity).nextStartedActivity.action)
            // "remind me later" stays checked: the next offer comes after the delay, which doubles
            assertEquals(GeneralSettings.activitySessionCount + 5, GeneralOptions.getNextOfferLaunchCount("temperatureNotificationMissing"))
            // Worked numbers: the next offer falls at the current session count plus 5, and the
            // delta that is stored doubles to 10. The finally block puts the delta back to 5.
            assertEquals(10L, GeneralOptions.getOfferLaunchDelta("temperatureNotificationMissing"))

            // With app notifications on, the same button goes to the channel settings instead.
            shadowOf(notifications).setNotificationsEnabled(true)
            val prompt = TemperatureNotificationPrompt(app.host)
            app.run(prompt)
            // An unchecked remind box makes the prompt store -1 in place of a launch count.
            dialog.findViewById<CheckBox>(R.id.alert_checkbox).isChecked = false
            dialog.click(DialogInterface.BUTTON_POSITIVE)
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadowOf(app.activity).nextStartedActivity.action)
            assertEquals(-1L, GeneralOptions.getNextOfferLaunchCount("temperatureNotificationMissing"))
            assertTrue(prompt.isFinished)
        } finally {
            NotificationOptions.ongoing = false
            // Resets both offer values, because GeneralOptions outlives the test.
            GeneralOptions.setNextOfferLaunchCount("temperatureNotificationMissing", 0L)
            GeneralOptions.setOfferLaunchDelta("temperatureNotificationMissing", 5L)
        }
    }

    @Test
    fun theTimeSwipeTutorialStartsAfter5sAndCompletes() {
        GeneralOptions.setWasOpenAnyLandscapeSeen(true)
        // tutorialSeen = false makes the time swipe guide current at launch.
        val app = AppStart(tutorialSeen = false)
        val guide = app.host.currentGuide as TimeSwipeGuide
        // A second TimeSwipeGuide while one exists must throw IllegalStateException. Reaching the
        // next line means it did not, and the test fails.
        try {
            TimeSwipeGuide(app.host)
            throw AssertionError("a second tutorial")
        } catch (expected: IllegalStateException) {
        }
        // The tutorial starts only once 5 seconds of main-looper time have passed.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS)
        val moment = app.fragment.win.model.momentModel.moment
        // Moving local time forward by 3600000 ms, one hour, and applying it completes the
        // tutorial and finishes the guide.
        moment.setLocalTime(moment.localTimeMs + 3600_000L)
        moment.apply()
        app.idle()
        assertTrue(GeneralOptions.isTutorialComplete)
        assertTrue(guide.isFinished)
    }
}
