/*
 * Hosts the main screen. It creates the AppWindow and the feature controllers in onCreateView,
 * then waits for the window's app-ready event before finishing setup in afterAppReady. Input that
 * arrives before that point is parked in pending fields: intents, activity results, alarms, parsed
 * location input and menu actions. These are replayed once the app is ready or the fragment has
 * resumed. Own activity launches are counted by beginActivityLaunch and endActivityLaunch, so
 * onPause only reports an application pause while none is open. Results come back through
 * ActivityResultController, either to listeners registered by request code or to one-shot
 * listeners, and onDestroyView removes what the setup added.
 */
package app.home2

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsets
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment

import com.android.deskclock.YoAlarmInitReceiver

import ads.AdConfigController
import alarm.AlarmInstance
import app.guide.BackgroundLocationGuide
import session.AppSession as Host
import consent.ConsentController
import content.UriInfo
import content.UriInfoFactory
import core.Analytics
import core.BuildFlags
import core.Clock
import core.ErrorReporter
import core.Log
import core.Task
import device.AndroidUtil
import device.BundleUtil
import device.IntentUtil
import device.ToastUtil
import dialog.EditionConflictDialog
import dialog.FiveStarDialogController
import dialog.MissingResourceDialog
import fileaccess.FilePermissions
import geopermission.LocationPermissions
import app.guide.BaseController
import app.guide.GuideHost
import app.guide.NewLandscapesGuide
import device.DeviceInfo as DeviceProfile
import help.HelpController
import locale.Settings
import locationsearch.LocationSearchFragment
import locationsearch.LocationSearchResult
import migration.StorageMigrationTask
import notification.NotificationOptions
import ongoing.OngoingNotificationState
import yo.host.ui.landscape.LandscapeOrganizerFragment as OrganizerFragment
import permission.PermissionUiController
import permission.StoragePermissionFlow
import common.AnalyticsConstants
import platform.AppContextProvider
import platform.AppReviewService
import core.ErrorReporter as Diagnostics
import platform.LicenseChecker
import radar.RadarParams
import sale.SaleActivityLauncher
import screen.ScreenLoadTask
import signals.Notifier
import splash.SplashAnimation
import stage.FpsViewController
import storage.StorageAccessProvider
import storage.StoragePermissions
import time.DateUtils
import time.Timer
import ui.ActivityResultController
import ui.PermissionCallback
import ui.PermissionReason
import ui.PermissionType
import debug.Assert
import viewmodel.ActivityTransitionState
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import weatherreport.ReportWeatherDialog

import rs.lib.mp.RsError
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.FileCache
import rs.lib.mp.file.UrlUtils
import rs.lib.mp.task.Task as BaseTask
import rs.lib.mp.task.DelayTask
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.time.Moment

import yo.activity.MainActivity
import yo.activity.YoActivityInputException
import yo.app.R
import yo.app.view.ads.ExitAdController
import yo.app.view.ads.InterstitialController
import yo.host.service.OngoingNotificationService
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.lib.android.view.ProgressView
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask
import yo.lib.mp.model.Edition
import yo.lib.mp.model.LicenseManager
import yo.lib.mp.model.Store
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.geo.GeoLocationInfo
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.SoundOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.radar.RadarActivity
import yo.skyeraser.activity.SkyEraserActivity
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import landscapes.LandscapeImportTask
import rs.lib.mp.task.TaskBuilder
import status.StatusMonitor
import app.AppWindow as MainScreen
import app.ui.overlay.HudOverlayView
import app.home2.ActivityInputParser as MainActivityInput

class MainFragment : BaseFragment() {
    /**
     * The 5000 ms delay task started from onViewCreated. It is non-null only while pending. The
     * finish action and the cancel method both set it back to null.
     */
    private var validateTask: BaseTask? = null
    /**
     * Dispatched by onConfigurationChanged after a rotation, once the view's width has actually
     * changed.
     */
    val settingsStore: Notifier<Any> = Notifier()
    lateinit var win: MainScreen
    private lateinit var mainContentLayout: RelativeLayout
    /**
     * Set by onNewIntent only when parsing succeeds. applyPendingLocation reads it and clears it
     * when the app is ready and resumed.
     */
    private var pendingLocationInput: MainActivityInput? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var savedState: Bundle? = null
    /**
     * True when onCreate got no saved state. Only then does onCreateView treat the activity's
     * intent as new.
     */
    private var firstCreate = false
    /**
     * True between onStart and onStop. afterAppReady and the location-search reopen post check it.
     */
    private var started = false
    private var windowFocused = false
    /**
     * Set once, in afterAppReady, which throws if it is already set. Many callbacks park their
     * work until it is true.
     */
    private var appReady = false
    /**
     * Set on the window's thread by subscribeToEvents. onDestroyView removes the location and
     * menu-button listeners only when it is true.
     */
    private var eventsSubscribed = false
    /**
     * True from onPostResume until onPause. Menu actions that arrive while it is false wait in
     * pendingMenuAction.
     */
    private var resumed = false
    /**
     * Holds only the most recent activity result received before the app is ready. An earlier one
     * is overwritten with a warning.
     */
    private var pendingAppReadyResult: AppReadyResult? = null
    private var pendingIntent: Intent? = null
    /**
     * A value of -1 means no deferred menu action.
     */
    private var pendingMenuAction = -1
    /**
     * Number of own activities or screens currently open. It goes up in beginActivityLaunch and
     * down in endActivityLaunch.
     */
    private var activeOperationCount = 0
    /**
     * Counts successful onCreateView passes, so that a repeated creation can be logged.
     */
    private var createViewCount = 0
    private var lastOrientation = 0
    /**
     * Wall-clock time of the last touch on the stage view, updated by touchListener.
     */
    var lastTouchTime: Long = 0
        private set
    private var shareUpdatePending = false
    /**
     * Set in onCreate when a restored search fragment was detached. afterStart reattaches that
     * fragment and clears the flag.
     */
    private var restoreLocationSearch = false
    /**
     * Each tick re-applies the immersive state. Every touch after app ready stops and restarts it.
     */
    private lateinit var hideSystemUiTimer: Timer
    /**
     * The landscape load started by this fragment, kept so that a newer load or onDestroyView can
     * cancel it while it runs.
     */
    private var landscapeTask: LandscapeLoadTask? = null
    /**
     * Read and written only on the Clock thread controller's thread, which both accessors check.
     */
    private var mainLocationInfo: LocationInfo? = null
    /**
     * Guards openReportWeatherDialog against a second dialog. The dismiss handler clears it.
     */
    private var reportDialogOpen = false
    private lateinit var progressView: ProgressView
    /**
     * An alarm that started before the app was ready. afterAppReady starts it, and onStop drops
     * it.
     */
    private var pendingAlarm: AlarmInstance? = null
    /**
     * The guide currently shown, if any. guideFinishListener sets it back to null when the guide
     * finishes.
     */
    private var backgroundLocationGuide: BackgroundLocationGuide? = null
    private lateinit var appReviewService: AppReviewService
    lateinit var landscapeOrganizerController: LandscapeOrganizerController
        private set
    lateinit var landscapeCardController: LandscapeCardController
        private set
    lateinit var activityResultController: ActivityResultController
        private set
    private var notificationController: NotificationController? = null
    lateinit var overflowMenuController: OverflowMenuController
        private set
    lateinit var shareController: ShareController
        private set
    lateinit var fiveStarDialogController: FiveStarDialogController
        private set
    lateinit var supportController: SupportController
        private set
    private lateinit var fpsViewController: FpsViewController
    private var sessionController: SessionController? = null
    private lateinit var alarmController: AlarmController
    private lateinit var statisticsController: StatisticsController
    private lateinit var helpController: HelpController
    private var adConfigController: AdConfigController? = null
    lateinit var backStackController: BackStackController
        private set
    lateinit var exitAdController: ExitAdController
        private set
    private var subscriptionController: SubscriptionController? = null
    var appUpdateController: AppUpdateController? = null
        private set
    lateinit var permissionUiController: PermissionUiController
        private set
    private var consentController: ConsentController? = null
    lateinit var testController: TestController
        private set
    private var testingWidgets = false
    private var testingSubscriptions = false
    private var testingSale = false
    private var testingLandscapeCard = false
    private var testingWeatherSettings = false
    private var testingWithTestController = false
    private var testingOpenComment = false
    private var testingAlarm = false
    private var testingRadar = false
    private var testingLocationSearch = false
    private var testingLandscapeOrganizer = false
    private var testingLandscapeOrganizerScroll = false
    private var testingEditLandscape = false
    private var licenseChecker: LicenseChecker? = null

    /**
     * Switches the activity into alarm window mode first. The alarm is then started at once when
     * the app is ready, or kept in pendingAlarm. It is not kept when the pending intent is itself
     * an alarm trigger, because afterAppReadyHandleIntent will pass that intent to
     * alarmController.handleAlarmIntent.
     */
    private val alarmStartedListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val alarm = value as AlarmInstance
            core.Log.debugf("MainFragment", "onAlarmStarted id=%d, appReady=%b", alarm.id, isAppReady())
            if (!getMainActivity().isAlarmWindowMode()) {
                getMainActivity().enterAlarmWindowMode()
            }
            if (isAppReady()) {
                alarmController.startAlarm(alarm)
                return
            }
            if (pendingIntent != null && pendingIntent?.action == "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED") {
                return
            }
            Log.debug("MainFragment", "onAlarmStarted: setting as pending")
            pendingAlarm = alarm
        }
    }

    private val splashListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            showSplashView()
        }
    }

    private val volumeChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onAppReadyVolume()
        }
    }

    /**
     * Runs afterAppReady on the thread that raised the event. The two event subscriptions are
     * queued on the window's thread controller.
     */
    private val appReadyListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            afterAppReady()
            win.threadController.queueTask(object : Task {
                override fun run() {
                    subscribeToEvents()
                }
            })
        }
    }

    /**
     * On touchless builds a menu-button click opens the overflow menu if it is closed, and marks
     * the event consumed.
     */
    private val consumeEventListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val event = value as Event
            val overflowMenu = win.landscapeHost.rootContainer.overflowMenu
            if (BuildFlags.isTouchless && !overflowMenu.isOpen()) {
                overflowMenu.open()
                event.consumed = true
            }
        }
    }

    /**
     * Registered for request code 22 (sky eraser). The launch count is decremented only when the
     * first arg is true. handleActivityResult sets that arg to false for a result replayed after
     * app ready.
     */
    private val photoResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            if (result.args[0] as Boolean) {
                endActivityLaunch()
            }
            handlePhotoLandscapeResult(result.resultCode, result.intent)
        }
    }

    private val emptyListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
        }
    }

    private val activityListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            win.handleActivityEvent()
        }
    }

    /**
     * The system-UI timer is restarted only after app ready, because onCreateView creates it but
     * afterAppReady is where it first starts. The touch time is recorded in every case.
     */
    private val touchListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            if (isAppReady()) {
                hideSystemUiTimer.stop()
                hideSystemUiTimer.start()
            }
            lastTouchTime = System.currentTimeMillis()
        }
    }

    /**
     * Returns false, so key events are not consumed. It is attached only when a hardware keyboard
     * is present.
     */
    private val keyListener = View.OnKeyListener { _, _, _ -> false }

    private val optionsChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            refreshAfterAppReady()
        }
    }

    /**
     * Registered for request code 19 (settings activity). The activity's result code is treated as
     * a menu action id and run now, or after the next resume.
     */
    private val openActivityListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isOk: Boolean = result.args[0] as Boolean
            openActivityOnPending(result.resultCode)
            if (isOk) {
                endActivityLaunch()
            }
        }
    }

    private val hideSystemUiListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            applyImmersiveState()
        }
    }

    /**
     * Registered each time a search fragment is observed, for request code 20 (location settings).
     * It refreshes the search view model if the fragment is still attached.
     */
    private val locationSettingsResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val fragment: LocationSearchFragment? = getLocationSearchFragment()
            fragment?.viewModel?.refresh()
        }
    }

    private val locationSearchResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onLocationSearchResult(value as LocationSearchResult)
        }
    }

    /**
     * Requests every location permission on behalf of the search view model. The callback is
     * required and throws when null.
     */
    private val permissionDialogListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val state = value as PermissionDialogState
            val permissions = LocationPermissions.all()
            val callback = checkNotNull(state.callback)
            requestPermissions(permissions, callback)
        }
    }

    /**
     * Converts the optional args map to a Bundle, then opens the activity selected by activityId.
     */
    private val activityTransitionListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val state = value as ActivityTransitionState
            val args = state.args
            val bundle: Bundle? = if (args != null) BundleUtil.toBundle(args.toMap()) else null
            openActivity(bundle, state.activityId)
        }
    }

    /**
     * Registered for request code 21 (location properties). Only a result that carries extras
     * makes the location manager invalidate and re-apply. The visible search view model is then
     * given the parsed result.
     */
    private val locationSearchIntentListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            if (result.args[0] as Boolean) {
                endActivityLaunch()
            }
            val intent: Intent? = result.intent
            val intentData: Bundle? = intent?.extras
            if (intent != null && intentData != null) {
                val manager: LocationManager = Host.geti().model.locationManager
                manager.invalidate()
                manager.apply()
                val fragment: LocationSearchFragment? = getLocationSearchFragment()
                if (fragment != null && fragment.isVisible) {
                    fragment.viewModel.onLocationPropertiesResult(LocationSearchFragment.readResult(intentData))
                }
            }
        }
    }

    private val guideFinishListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            backgroundLocationGuide = null
        }
    }

    private val filePurgeStartListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
        }
    }

    private val filePurgeFinishListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
        }
    }

    /**
     * Only deltas that cover all data or the location info update the cached main info. The update
     * is queued on the Clock thread because setMainLocationInfo checks that thread.
     */
    private val userLocationChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val update: LocationDelta = (value as DeltaEvent).delta as LocationDelta
            if (update.all || update.info) {
                Clock.threadController.queueAction {
                    setMainLocationInfo(checkNotNull(win.model.location.mainInfo))
                }
            }
        }
    }

    /**
     * Finish action of the delay task. It returns early if the task was already cleared. Otherwise
     * it clears and cancels the task, and once options are loaded it reports when the notification
     * option disagrees with whether the ongoing notification is shown.
     */
    private val validateNotificationAction: (Event?) -> Unit = action@{
        val task: BaseTask = validateTask ?: return@action
        validateTask = null
        task.cancel()
        if (!YoModel.options.isLoaded()) {
            return@action
        }
        val ctx: Context = requireContext()
        // The channel and global notification states are only attached to the debug log and to the
        // error report. They do not decide whether a mismatch exists.
        val androidChannelEnabled: Boolean = AndroidUtil.isNotificationChannelEnabled(ctx, "prima")
        val androidNotificationsEnabled: Boolean = AndroidUtil.areNotificationsEnabled(ctx)
        if (OngoingNotificationService.debug) {
            core.Log.info("MainFragment.onValidateOngoingNotification(): enabled=" + NotificationOptions.isEnabled() + ", shown=" + OngoingNotificationState.isShown + ", channel=" + androidChannelEnabled + ", notif=" + androidNotificationsEnabled)
        }
        if (NotificationOptions.isEnabled() != OngoingNotificationState.isShown) {
            ErrorReporter.setParam("notificationOptions", NotificationOptions.isEnabled())
            ErrorReporter.setParam("channelEnabled", androidChannelEnabled)
            ErrorReporter.setParam("allNotificationsEnabled", androidNotificationsEnabled)
            ErrorReporter.report(IllegalStateException("Notification options does NOT meet the actual notification state"))
        }
    }

    /**
     * Receives the licence check outcome. An error is reported, and a refusal hands the policy
     * intent to the checker and then finishes the activity.
     */
    private inner class AccessCallback : LicenseChecker.Callback() {
        override fun allow() {
            Log.info("Allow access")
        }

        override fun applicationError(errorMessage: String) {
            ErrorReporter.report(IllegalStateException(String.format("Application error: %s", errorMessage)))
        }

        override fun dontAllow(policyIntent: PendingIntent) {
            Log.info("Don't allow access")
            val checker: LicenseChecker? = licenseChecker
            checker?.handlePolicy(policyIntent)
            requireActivity().finish()
        }
    }

    /**
     * Snapshot of an activity result received before app ready, replayed by afterAppReady.
     */
    inner class AppReadyResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

    /**
     * Looks up the installed HttpResponseCache by reflection and flushes it if one is installed.
     * Any reflection or invocation exception is reported, not thrown.
     */
    private fun clearHttpCache() {
        try {
            val cache: Any? = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null)
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache)
            }
        } catch (e1: Exception) {
            ErrorReporter.report(e1)
        }
    }

    /**
     * Blocking startup error. The message text is trimmed by trimIndent, and OK finishes the
     * activity.
     */
    private fun showStartupError(startupError: Exception) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setMessage(
            ("\n            " + startupError.message + "\n            Probably your Android software was modified\n            ").trimIndent()
        )
        builder.setTitle("YoWindow cannot be launched")
        builder.setPositiveButton("OK") { _, _ -> requireActivity().finish() }
        builder.create().show()
    }

    private fun getLocationSearchFragment(): LocationSearchFragment? {
        return childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
    }

    /**
     * Before app ready the call is logged and dropped. After that, subscriptionController exists
     * only for the free edition, and checkNotNull throws otherwise.
     */
    private fun openSubscriptionActivity(productId: Int) {
        if (!appReady) {
            core.Log.warning("openSubscriptionActivity() was not called")
            return
        }
        checkNotNull(subscriptionController).openSubscription(productId)
    }

    /**
     * Tries three launch paths in turn, each on ActivityNotFoundException: the live-wallpaper
     * picker preselecting this package's wallpaper component, the generic live-wallpaper chooser,
     * and one device-specific action. If none resolves, a small error dialog is shown.
     */
    private fun setLiveWallpaper() {
        val activity: Activity = getMainActivity()
        try {
            val componentName = ComponentName(activity.packageName, "yo.wallpaper.Wallpaper")
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
            activityResultController.onResult.once(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                }
            })
            activityResultController.launch(this, intent)
        } catch (anfe: ActivityNotFoundException) {
            try {
                val intent = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
                activityResultController.onResult.once(object : EventListener<Any?> {
                    override fun onEvent(value: Any?) {
                    }
                })
                activityResultController.launch(this, intent)
            } catch (anfe2: ActivityNotFoundException) {
                try {
                    val intent = Intent()
                    intent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    startActivity(intent)
                } catch (anfe3: ActivityNotFoundException) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    builder.setMessage("Live wallpaper error")
                    builder.setTitle(":(")
                    builder.create().show()
                }
            }
        }
    }

    /**
     * Runs a menu action by numeric id: 9 update check (below API 21 the legacy update path), 1
     * subscription, 5 support, 10 rating, 7 live wallpaper, 8 onboarding. For example, id 5 opens
     * support and then falls through to requestInterstitial.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun handleMenuAction(id: Int) {
        if (id == 9) {
            if (Build.VERSION.SDK_INT >= 21) {
                appUpdateController?.checkUpdate(0) { _: RsError? -> openRateApp() }
            } else {
                AppUpdateController.openLegacyUpdate(this)
            }
            return
        }
        if (id == 1) {
            openSubscriptionFromMenu(0)
        } else if (id == 5) {
            supportController.openSupport()
        } else if (id == 10) {
            val logMap: MutableMap<String, String> = HashMap()
            logMap["name"] = "settings"
            Analytics.logEvent(AnalyticsConstants.CATEGORY_ACTION, logMap)
            GeneralOptions.rateClickedGmt = DateUtils.getGmtNow()
            // When the remote flag is off, the rate path is checkInAppReview and the method
            // returns, so no interstitial is requested. When it is on, the five-star dialog opens
            // and the interstitial follows.
            if (!Host.geti().remoteConfig.getBoolean("five_star_trick")) {
                checkInAppReview()
                return
            }
            fiveStarDialogController.open()
        } else if (id == 7) {
            openLiveWallpaper()
        } else if (id == 8) {
            win.onboardingController?.open(this)
        }
        // Reached by every id except 9 and the early return under 10, including ids that matched
        // nothing above. Id 11 opens the report dialog, and every other id requests an
        // interstitial.
        if (id == 11) {
            openReportWeatherDialog()
        } else {
            requestInterstitial()
        }
    }

    /**
     * Runs on the window's thread, queued by appReadyListener. The flag tells onDestroyView that
     * these listeners need removing.
     */
    private fun subscribeToEvents() {
        eventsSubscribed = true
        win.model.location.onChange.add(userLocationChangeListener)
        win.landscapeHost.rootContainer.topBar.menuButton.onClick.add(consumeEventListener)
    }

    /**
     * Drops the result with a report if the GL thread is not ready. A result claimed by a
     * registered or one-shot listener stops here. Unclaimed code 18 goes to the update controller.
     * isActiveState reaches the listeners as args[0].
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, isActiveState: Boolean) {
        if (debugEnabled) {
            val msg: String = String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode)
            core.Log.info(msg)
        }
        if (!win.isGlReady()) {
            ErrorReporter.report(IllegalStateException("gl thread is not ready, skipped"))
            return
        }
        if (activityResultController.handleResult(requestCode, resultCode, data, arrayOf<Any?>(isActiveState))) {
            return
        }
        if (requestCode == 18) {
            appUpdateController?.onActivityResult(resultCode)
        }
    }

    /**
     * Reapplies volume and system-UI state. It runs after app ready and again on every options
     * change.
     */
    private fun refreshAfterAppReady() {
        onAppStopWait()
        applyImmersiveState()
    }

    /**
     * Copies the parsed input and clears the field before queuing, so a later onNewIntent can park
     * new input while this work runs on the window's thread.
     */
    private fun applyPendingLocation() {
        val input: MainActivityInput = checkNotNull(pendingLocationInput)
        val dayMs: Long = input.date
        val timeMs: Long = input.time
        val runtimeLandscapeId: String? = input.landscapeId
        val locationId: String? = input.locationId
        pendingLocationInput = null
        win.threadController.queueTask(object : Task {
            override fun run() {
                if (isDestroyed()) {
                    return
                }
                if (locationId != null) {
                    win.selectLocation(locationId, true)
                }
                val moment: Moment = win.model.momentModel.moment
                // A day takes precedence over a time, and with neither set the moment goes live.
                // For example, date 0 with a non-zero time calls setLocalTime.
                if (dayMs != 0L) {
                    moment.setLocalDay(dayMs)
                } else if (timeMs != 0L) {
                    moment.setLocalTime(timeMs)
                } else {
                    moment.goLive()
                }
                moment.apply()
                // The back stack is told about the landscape on the main thread controller, while
                // the selection itself happens here on the window's thread.
                if (runtimeLandscapeId != null) {
                    AppContextProvider.get().mainThreadController.queueAction {
                        backStackController.onLandscapeRequested(runtimeLandscapeId)
                    }
                    win.selectLandscape(runtimeLandscapeId, true)
                }
            }
        })
    }

    /**
     * Checked in this order: forced update, which stops all other handling; edition conflict;
     * shared image; alarm window mode. Only then is the intent handled now (app ready) or kept as
     * pendingIntent.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun handleIntent(intent: Intent) {
        if (debugEnabled) {
            core.Log.info("MainFragment.handleIntent() $intent")
        }
        val activity = requireActivity()
        val action: String? = intent.action
        if (Host.geti().remoteConfig.isForceUpdateRequired()) {
            if (Build.VERSION.SDK_INT >= 21) {
                appUpdateController?.checkUpdate(1) { error: RsError? ->
                    if (error != null) {
                        AppUpdateController.openLegacyUpdate(this@MainFragment)
                    }
                }
                return
            }
            AppUpdateController.openLegacyUpdate(this)
            return
        }
        // Outside beta builds, a conflict exists when the unlimited edition finds the free package
        // installed, or when the free edition finds the unlimited package installed and the alert
        // option is on.
        if (!BuildFlags.isBeta && (YoModel.edition == Edition.UNLIMITED && AndroidUtil.isPackageInstalled(activity, "yo.app.free") || YoModel.edition == Edition.FREE && AndroidUtil.isPackageInstalled(activity, "yo.app") && GeneralOptions.toShowUnlimitedVsFreeAlert)) {
            EditionConflictDialog.create(requireActivity()).show()
            return
        }
        // A shared image goes straight to the sky eraser, without waiting for app ready.
        if ("android.intent.action.SEND" == action && UrlUtils.isImageMimeType(intent.type)) {
            val uri: Uri? = intent.getParcelableExtra("android.intent.extra.STREAM")
            openSkyEraser(uri)
            return
        }
        // Alarm window mode is entered before the ready check, so the window mode changes even
        // while the intent waits in pendingIntent.
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(intent.action, ignoreCase = true) && !getMainActivity().isAlarmWindowMode()) {
            getMainActivity().enterAlarmWindowMode()
        }
        if (appReady) {
            afterAppReadyHandleIntent(intent)
        } else {
            pendingIntent = intent
        }
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        // The base flag set depends on the status-bar option, and the visible case ORs in further
        // flags. The combined value replaces the content layout's whole systemUiVisibility.
        var uiOptions: Int = if (!GeneralOptions.isStatusBarVisible) {
            1028
        } else {
            0
        }
        if (visible) {
            uiOptions = uiOptions or 0x404 or 0xa02
        }
        mainContentLayout.systemUiVisibility = uiOptions
    }

    /**
     * Below API 19 the window flags are changed directly. From API 19 the change goes through
     * setStatusBarVisibility on the content layout.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun setImmersiveMode(enabled: Boolean) {
        if (Build.VERSION.SDK_INT < 19) {
            val window: Window = requireActivity().window
            if (enabled) {
                window.setFlags(1024, 1024)
            } else {
                window.clearFlags(1024)
                window.setFlags(1024, 2048)
            }
        } else {
            setStatusBarVisibility(enabled)
        }
    }

    /**
     * Below API 30 the request is reported and ignored. Otherwise the ongoing-notification message
     * is used when a translation exists, the widgets message is the fallback, and the host is
     * marked as having requested background location.
     */
    private fun requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT < 30) {
            ErrorReporter.report(IllegalStateException("Ongoing notification background permission asked prior Android R"))
            return
        }
        val defaultMessage: String = Settings.get("YoWindow widgets are not able to display your current location.")
        val message: String = if (Settings.getOrNull("YoWindow Ongoing Notification is not able to display your current location.") != null) {
            Settings.get("YoWindow Ongoing Notification is not able to display your current location.")
        } else {
            defaultMessage
        }
        Host.geti().backgroundLocationRequested = true
        showBackgroundLocationGuide(message)
    }

    /**
     * Handles a view intent and returns true on every path. A .yla last segment goes to
     * handleLandscapeUri. A URI that is neither an image type nor an image URI is classified:
     * content URIs through UriInfo, otherwise as a comments URL, a landscape URL, or a content or
     * local landscape. Image types and image URIs go to openLandscapeFile.
     */
    private fun handleViewIntent(intent: Intent): Boolean {
        val mime: String? = intent.type
        val uri: Uri = checkNotNull(intent.data)
        val context = activity
        core.Log.debugf("MainFragment", "handleViewIntent: %s", uri)
        val lastPathSegment: String? = uri.lastPathSegment
        var uriInfo: UriInfo? = null
        if (lastPathSegment != null && lastPathSegment.endsWith(".yla")) {
            handleLandscapeUri(uri)
            return true
        }
        if (!UrlUtils.isImageMimeType(mime) && !UrlUtils.isImageUri(uri)) {
            val uriScheme: String? = uri.scheme
            if (uriScheme != null && uriScheme.startsWith("content")) {
                val uriString: String = uri.toString()
                uriInfo = UriInfoFactory.create(uriString)
                // An unrecognised content URI, or one that is neither landscape nor image, shows a
                // load-error toast and still counts as handled.
                if (uriInfo == null) {
                    Toast.makeText(context, Settings.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
                if (!uriInfo.isLandscape() && !uriInfo.isImage()) {
                    Toast.makeText(context, Settings.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
            }
            if (uriInfo != null) {
                if (uriInfo.isImage()) {
                    openLandscapeFile(uri)
                    return true
                }
            }
            val landscapeUri: String = uri.toString()
            if (LandscapeServer.isLandscapeCommentoUrl(landscapeUri)) {
                landscapeCardController.openComments(landscapeUri)
                return true
            }
            if (LandscapeServer.isLandscapeUrl(landscapeUri)) {
                landscapeCardController.openLandscape(landscapeUri)
                return true
            }
            if (LandscapeInfo.isContentUrl(landscapeUri) || LandscapeInfo.isLocal(landscapeUri)) {
                handleLandscapeUri(uri)
            }
            return true
        }
        openLandscapeFile(uri)
        return true
    }

    /**
     * When storage permission is required and not granted, a permission flow runs first, and only
     * an OK result continues. If migration is needed, a progress view covers it and the load is
     * queued when migration finishes. Without the permission requirement the load is queued at
     * once.
     */
    private fun handleLandscapeUri(uri: Uri) {
        val access = StorageAccessProvider.getAccess()
        if (StoragePermissions.isRequired() && !access.isGranted()) {
            if (StoragePermissions.isRequired() && access.isDenied()) {
                access.reset()
            }
            val flow = StoragePermissionFlow(this, activityResultController)
            flow.onFinish.listen(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    if (value != StoragePermissionFlow.Result.OK) {
                        return
                    }
                    if (StorageMigrationTask.isNeeded(StoragePermissions.isGranted(PermissionType.STORAGE))) {
                        showProgress()
                        val task: BaseTask = StorageMigrationTask()
                        task.onFinishSignal.once(object : EventListener<Any?> {
                            override fun onEvent(value: Any?) {
                                hideProgress()
                                runTaskAfterAppReady(createLandscapeLoadTask(uri), true)
                            }
                        })
                        task.start()
                        return
                    }
                    runTaskAfterAppReady(createLandscapeLoadTask(uri), true)
                }
            })
            flow.start(PermissionReason.SAVE_LANDSCAPE)
            return
        }
        runTaskAfterAppReady(createLandscapeLoadTask(uri), true)
    }

    /**
     * Only file-scheme URIs are permission-checked. Without read access, storage permission is
     * requested, and the sky eraser opens only when the first grant result is 0 (granted). Other
     * schemes open directly.
     */
    private fun openLandscapeFile(uri: Uri) {
        if (uri.scheme != null) {
            val scheme: String = checkNotNull(uri.scheme)
            if (scheme.startsWith("file")) {
                if (!FilePermissions.hasReadAccess(requireActivity(), uri)) {
                    requestStoragePermission(object : PermissionCallback {
                        override fun onResult(grantResults: IntArray) {
                            if (grantResults[0] != 0) {
                                return
                            }
                            openSkyEraser(uri)
                        }
                    })
                    return
                }
            }
        }
        openSkyEraser(uri)
    }

    /**
     * Asserts that no search fragment is present, passes whether onboarding is active as the
     * first-run flag, and hooks the fragment's events before the fade-in transaction commits.
     */
    private fun showLocationSearch(isInitialHomeSearch: Boolean) {
        core.Log.debugf("MainFragment", "showLocationSearch: isInitialHomeSearch=%b ", isInitialHomeSearch)
        Assert.check(childFragmentManager.findFragmentById(R.id.location_search_fragment) == null, "Already shown")
        val onboarding = win.onboardingController
        val isFirstRun: Boolean = onboarding != null && onboarding.isActive()
        val fragment: LocationSearchFragment = LocationSearchFragment.newInstance(isInitialHomeSearch, isFirstRun)
        observeLocationSearch(fragment)
        childFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, 0).replace(R.id.location_search_fragment, fragment).commit()
    }

    private fun requestWallpaperPermission() {
        if (Build.VERSION.SDK_INT < 29) {
            ErrorReporter.report(IllegalStateException("Wallpaper permission asked prior Android Q"))
            return
        }
        showBackgroundLocationGuide(Settings.get("YoWindow Wallpaper is not able to display your current location."))
    }

    /**
     * Removes the search fragment, if there is one. The flag chooses only whether removal fades
     * out. commitAllowingStateLoss lets removal run after state has been saved.
     */
    private fun setLocationSearchVisible(visible: Boolean) {
        val fragment: LocationSearchFragment = getLocationSearchFragment() ?: return
        // When set, the search fragment fades out while it is removed
        val animator: Int = if (visible) R.anim.fade_out else 0
        childFragmentManager.beginTransaction().setCustomAnimations(0, animator).remove(fragment).commitAllowingStateLoss()
    }

    /**
     * Disposes any previous guide before creating a new one, so only one is live at a time. The
     * shown timestamp is stored in options.
     */
    private fun showBackgroundLocationGuide(messageText: String) {
        backgroundLocationGuide?.dispose()
        val now: Long = DateUtils.getGmtNow()
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = now
        val guide = BackgroundLocationGuide(win.guideController)
        backgroundLocationGuide = guide
        guide.setMessage(messageText)
        guide.onFinished.listen(guideFinishListener)
        guide.start()
    }

    /**
     * Does nothing while another guide is running. Otherwise it starts the new-landscapes guide
     * marked as user requested.
     */
    private fun addNewLandscapesTask() {
        val guideHost: GuideHost = win.guideController
        if (guideHost.currentGuide != null) {
            return
        }
        val task: BaseController = NewLandscapesGuide(guideHost)
        task.isUserRequested = true
        guideHost.startGuide(task)
    }

    /**
     * True only on API 21+, on a tablet or Chromebook, with the Play Store as the store.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun canUseInAppReview(): Boolean {
        if (Build.VERSION.SDK_INT >= 21) {
            if ((DeviceProfile.isTablet() || DeviceProfile.isChromebook()) && YoModel.store == Store.PLAY_STORE) {
                return true
            }
        }
        return false
    }

    /**
     * Runs the test scenarios selected by intent extras in onCreateView. Most are posted to the
     * main handler, and several after a 1000 ms delay. The opening-comment and alarm scenarios run
     * synchronously.
     */
    private fun startTesting() {
        val locationManager: LocationManager = Host.geti().model.locationManager
        if (testingSubscriptions) {
            AppContextProvider.get().handler.post {
                if (testingSale) {
                    SaleActivityLauncher.open(requireActivity(), false)
                } else {
                    openSubscriptionFromMenu(0)
                }
            }
        }
        if (testingWidgets) {
            AppContextProvider.get().handler.post { requireActivity().finish() }
        }
        if (testingLandscapeCard) {
            AppContextProvider.get().handler.post { testController.openOceanPack() }
        }
        if (testingWeatherSettings) {
            AppContextProvider.get().handler.post { openWeatherSettings() }
        }
        if (testingWithTestController) {
            AppContextProvider.get().handler.postDelayed({ testController.runTest() }, 1000L)
        }
        if (testingOpenComment) {
            testController.openLandscapeLink()
        }
        if (testingAlarm) {
            overflowMenuController.openAlarm()
        }
        if (testingRadar) {
            AppContextProvider.get().handler.postDelayed({ openRadar() }, 1000L)
        }
        if (testingLocationSearch) {
            AppContextProvider.get().handler.postDelayed({ openLocationSearch() }, 1000L)
        }
        if (testingLandscapeOrganizer) {
            AppContextProvider.get().handler.postDelayed({ landscapeOrganizerController.open() }, 1000L)
        }
        if (testingLandscapeOrganizerScroll) {
            AppContextProvider.get().handler.postDelayed({ testController.scrollToLandscape() }, 1000L)
        }
        if (testingEditLandscape) {
            AppContextProvider.get().handler.postDelayed({
                val mainId: String = checkNotNull(win.model.location.mainId)
                LandscapeOrganizerFragment.openEditor(
                    this,
                    Uri.parse(LocationInfoCollection.get(locationManager.resolveCityId(mainId)).landscapeId), 22,
                    Bundle.EMPTY
                )
            }, 1000L)
        }
    }

    /**
     * Queues the load on the window's thread, where the landscape loader runs.
     */
    private fun runTaskAfterAppReady(task: BaseTask, isUserAction: Boolean) {
        win.threadController.queueTask(object : Task {
            override fun run() {
                win.landscapeHost.landscapeLoader.load(task, isUserAction)
            }
        })
    }

    private fun onApplicationPause() {
        if (debugEnabled) {
            core.Log.info("onApplicationPause()")
        }
        win.onApplicationPause()
    }

    /**
     * Only a result with an intent refreshes the location manager. Immersive state is reapplied in
     * every case, since the other activity may have changed the system bars.
     */
    private fun onCurrentWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.intent != null) {
            val manager: LocationManager = Host.geti().model.locationManager
            manager.invalidate()
            manager.apply()
        }
        applyImmersiveState()
    }

    /**
     * Returns true when an action consumed the intent. afterAppReady starts auto guides only when
     * nothing was consumed. A view intent with data counts as consumed here because
     * handleViewIntent returns true on every path.
     */
    private fun afterAppReadyHandleIntent(intent: Intent): Boolean {
        core.Log.debugf("MainFragment", "afterAppReadyHandleIntent: %s", intent)
        val action: String? = intent.action
        statisticsController.trackIntent(intent)
        if ("com.trigg.alarmclock.ACTION_VIEW_ALARM" == action) {
            AlarmListActivity.open(requireActivity(), intent.data)
            return true
        }
        if ("yo.activity.ACTION_NEW_LANDSCAPES" == action) {
            addNewLandscapesTask()
            return true
        }
        if (NotificationIntents.isFirebaseMainIntent(intent)) {
            notificationController?.handleIntent(intent)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(action, ignoreCase = true)) {
            alarmController.handleAlarmIntent(intent)
            return true
        }
        if ("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION" == action) {
            requestWallpaperPermission()
            return true
        }
        if ("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION" == action) {
            requestBackgroundLocationPermission()
            return true
        }
        return if (Intent.ACTION_VIEW == action && intent.data != null) handleViewIntent(intent) else false
    }

    /**
     * Ignored after destroy. Tells the window the dialog closed, clears the open guard, and shows
     * thanks only if the dialog sent a report.
     */
    private fun onReportWeatherDialogDismiss(dialog: ReportWeatherDialog) {
        if (isDestroyed()) {
            return
        }
        win.onDialogDismissed(false)
        reportDialogOpen = false
        if (dialog.isSent) {
            showWeatherReportThanks()
        }
    }

    /**
     * Starts the 5000 ms delay task at most once. The finish callback is cleared by
     * cancelValidateOngoingNotificationTask before cancelling, so a cancelled task does not
     * validate.
     */
    private fun startValidateOngoingNotificationTask() {
        if (validateTask != null) {
            return
        }
        if (OngoingNotificationService.debug) {
            core.Log.info("MainFragment.startValidateOngoingNotificationTask()")
        }
        val task: BaseTask = DelayTask(5000L)
        task.onFinishSignal.addCallback(validateNotificationAction)
        validateTask = task
        task.start()
    }

    private fun onAppReadyVolume() {
        onAppStopWait()
    }

    /**
     * The free edition requires a billing controller and a subscription controller, and both
     * checks throw otherwise. Parsed deep-link input is applied here, which runs after app ready
     * on each resume.
     */
    private fun onResumeAppReady() {
        if (YoModel.isFree()) {
            check(Host.geti().billingController != null) { "BillingController is null" }
            checkNotNull(subscriptionController).onResume()
        }
        if (pendingLocationInput != null) {
            applyPendingLocation()
        }
    }

    /**
     * Must run on the main thread. A visible bar is shown through the insets controller on API 30+
     * or by window flags below that, unless immersive mode is on below API 19. Every other case
     * hides the bar.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun updateStatusBar() {
        AppContextProvider.get().mainThreadController.checkThread()
        val window: Window = requireActivity().window
        if (GeneralOptions.isStatusBarVisible) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 19 || !GeneralOptions.isImmersiveMode) {
                if (sdkInt >= 30) {
                    window.insetsController?.show(WindowInsets.Type.statusBars())
                    return
                }
                window.clearFlags(1024)
                window.setFlags(1024, 2048)
                return
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(1024, 1024)
        }
    }

    /**
     * Runs one splash animation over the splash view and sets it to GONE when the animation
     * finishes.
     */
    private fun showSplashView() {
        val splashView: View = requireView().findViewById(R.id.splash_view)
        val animation = SplashAnimation(splashView)
        animation.onFinish.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                splashView.visibility = View.GONE
            }
        })
        animation.start()
    }

    private fun onSearchClosed() {
        if (debugEnabled) {
            core.Log.info("MainFragment.onSearchClosed()")
        }
        endActivityLaunch()
    }

    /**
     * Chooses the message text on the calling thread and shows the bubble on the window's thread.
     * With zero reports the thanks text is used. Otherwise each case has a 50% chance, and within
     * it a 50/50 split between the send-more-often text and the confirmed or fixed description, so
     * each of those appears 25% of the time.
     */
    private fun showWeatherReportThanks() {
        val providerWeather: MomentWeather = checkNotNull(win.model.momentModel.weatherController.providerWeather)
        val weatherId: String = checkNotNull(WeatherManager.userWeather.weatherId)
        val descriptionForId = UserWeather.getDescriptionForId(weatherId)
        val reportText: String = if (UserWeather.isIdMatchingWeather(weatherId, providerWeather)) {
            "" + descriptionForId + ". " + Settings.get("Confirmed!")
        } else {
            "" + descriptionForId + ". " + Settings.get("Fixed!")
        }
        val reportCount: Long = UserWeatherOptions.reportCount
        val thanksText: String = Settings.get("Thank you!")
        val message: String = if (reportCount != 0L && Math.random() < 0.5) {
            if (Math.random() < 0.5) Settings.get("Send weather more often") else reportText
        } else {
            thanksText
        }
        win.threadController.queueAction {
            if (isDestroyed()) {
                return@queueAction
            }
            val container = win.landscapeHost.rootContainer
            container.setMessageText(message)
            val bubble = container.createMessageBubble()
            container.addChild(bubble)
            bubble.start()
        }
    }

    private fun onSearchOpened() {
        if (debugEnabled) {
            core.Log.info("MainFragment.onSearchOpened()")
        }
        beginActivityLaunch()
    }

    /**
     * Silences sound while paused. Otherwise the stored volume from SoundOptions is applied.
     */
    private fun onAppStopWait() {
        val volume: Float = SoundOptions.volume
        val effectiveVolume: Float = if (isPaused()) 0.0f else volume
        win.soundController.setVolume(effectiveVolume)
    }

    /**
     * Defers the action until onPostResume when the fragment is not resumed. Only the latest
     * deferred action survives.
     */
    private fun openActivityOnPending(action: Int) {
        if (!resumed) {
            pendingMenuAction = action
            return
        }
        handleMenuAction(action)
    }

    /**
     * Ignores a null intent and any result code other than -1 (RESULT_OK). The landscape is
     * reloaded only when the updated flag is set. Any running landscape task is cancelled first,
     * so the reload is the only active load.
     */
    private fun handlePhotoLandscapeResult(resultCode: Int, intent: Intent?) {
        if (intent == null) {
            return
        }
        if (resultCode != -1) {
            return
        }
        GeneralOptions.wasPhotoLandscapeMade = true
        Analytics.setUserProperty("photo_landscape_made", "true")
        val landscapeId: String? = intent.dataString
        if (intent.getBooleanExtra("param_landscape_updated", false)) {
            checkNotNull(landscapeId)
            landscapeOrganizerController.onLandscapeEdited()
            win.threadController.queueTask(object : Task {
                override fun run() {
                    if (isDestroyed()) {
                        return
                    }
                    val landscapeContext = win.landscapeHost.rootContainer.landscapeView.landscapeContext
                    val task: BaseTask? = landscapeTask
                    if (task != null && task.isRunning) {
                        task.cancel()
                    }
                    val loadTask = LandscapeLoadTask(landscapeContext, landscapeId)
                    loadTask.isReload = true
                    landscapeTask = loadTask
                    win.landscapeHost.landscapeLoader.load(loadTask, true)
                }
            })
        }
    }

    /**
     * Runs only once the app is ready and the fragment is started, from onStart or from
     * afterAppReady. A search fragment detached in onCreate is re-observed and reattached here.
     */
    private fun afterStart() {
        sessionController?.onStart()
        landscapeOrganizerController.onStart()
        if (restoreLocationSearch) {
            val fragment: LocationSearchFragment? = getLocationSearchFragment()
            if (fragment != null) {
                observeLocationSearch(fragment)
                childFragmentManager.beginTransaction().attach(fragment).commit()
            }
            restoreLocationSearch = false
        }
    }

    /**
     * Closing the fragment removes it and, while still started, posts a new search fragment with
     * the home-search-pending state. Dismissal only removes it. The remaining events route to this
     * fragment's handlers.
     */
    private fun observeLocationSearch(fragment: LocationSearchFragment) {
        fragment.onClose.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                setLocationSearchVisible(false)
                handler.post {
                    if (started) {
                        showLocationSearch(fragment.viewModel.isHomeSearchPending())
                    }
                }
            }
        })
        fragment.viewModel.onDismiss.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val animate = value as Boolean
                setLocationSearchVisible(animate)
            }
        })
        fragment.viewModel.onResult.add(locationSearchResultListener)
        fragment.viewModel.onOpenActivity.add(activityTransitionListener)
        fragment.viewModel.onRequestPermission.add(permissionDialogListener)
        fragment.viewModel.onOpened.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchOpened()
            }
        })
        fragment.viewModel.onClosed.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchClosed()
            }
        })
        fragment.viewModel.onToast.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val state = value as ToastState
                Toast.makeText(activity, state.text, ToastUtil.toAndroidDuration(state.duration)).show()
            }
        })
        // A listener for request code 20 is added each time a search fragment is observed.
        activityResultController.addListener(20, locationSettingsResultListener)
    }

    private fun afterStop() {
        sessionController?.onStop()
    }

    /**
     * Removes the finish callbacks before cancelling, so cancellation does not run the validation
     * action.
     */
    private fun cancelValidateOngoingNotificationTask() {
        val task: BaseTask? = validateTask
        if (task != null) {
            if (OngoingNotificationService.debug) {
                core.Log.info("MainFragment.cancelValidateOngoingNotificationTask()")
            }
            task.onFinishSignal.removeAll()
            task.cancel()
            validateTask = null
        }
    }

    /**
     * Result code 1 asks for the weather report dialog. Any other code requests an interstitial
     * instead.
     */
    private fun onWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.intent != null) {
            val manager: LocationManager = Host.geti().model.locationManager
            manager.invalidate()
            manager.apply()
        }
        if (result.resultCode == 1) {
            openReportWeatherDialog()
        } else {
            requestInterstitial()
        }
        applyImmersiveState()
    }

    /**
     * Starts a new session when there is no stop time or more than 600000 ms have passed since the
     * last stop. For example, a stop at T and a start at T+5 min keeps the count, while a start at
     * T+11 min increments it.
     */
    private fun updateActivitySessionCount() {
        val now: Long = DateUtils.getGmtNow()
        val activityStopTimestamp: Long = GeneralSettings.activityStopTimestamp
        // A new session starts when the activity was stopped more than 10 minutes ago
        if (activityStopTimestamp == 0L || now - activityStopTimestamp > 600000L) {
            val count: Long = GeneralSettings.activitySessionCount + 1L
            Log.info("New activity session, count=$count")
            GeneralSettings.activitySessionCount = count
        }
    }

    /**
     * Counts the launch and then opens by id: 9 location properties with the required args (code
     * 21), 12 location settings (code 20), 13 speech recognition. An unknown id is still counted
     * as launched.
     */
    private fun openActivity(args: Bundle?, activityId: Int) {
        if (debugEnabled) {
            Log.info("openActivity()")
        }
        beginActivityLaunch()
        if (activityId == 9) {
            val intent = Intent(requireActivity(), LocationPropertiesActivity::class.java)
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            checkNotNull(args)
            intent.putExtras(args)
            activityResultController.launchForResult(21, this, intent)
        } else if (activityId == 12) {
            val intent: Intent = AndroidUtil.createLocationSettingsIntent(requireActivity())
            activityResultController.launchForResult(20, this, intent)
        } else if (activityId == 13) {
            val intent: Intent = IntentUtil.createSpeechRecognizerIntent()
            activityResultController.onResult.once(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    val result = value as ActivityResultController.Result
                    val fragment: LocationSearchFragment? = getLocationSearchFragment()
                    // The launch count is decremented only while the search fragment is still
                    // visible. A cancelled speech result stops there, and otherwise the first
                    // recognised phrase goes to the search view model.
                    if (fragment != null && fragment.isVisible) {
                        endActivityLaunch()
                        if (!result.isOk) {
                            return
                        }
                        val data: Intent = checkNotNull(result.intent)
                        val results: List<String>? = data.getStringArrayListExtra("android.speech.extra.RESULTS")
                        if (results != null && !results.isEmpty()) {
                            fragment.viewModel.onVoiceSearchResult(results[0])
                        }
                    }
                }
            })
            activityResultController.launch(this, intent)
        }
    }

    /**
     * Wraps the LandscapeLoadTask creation in a ThreadTask bound to the window's thread
     * controller.
     */
    private fun createLandscapeLoadTask(uri: Uri): BaseTask {
        return ThreadTask(win.threadController) {
            LandscapeLoadTask(win.landscapeHost.rootContainer.landscapeView.landscapeContext, uri.toString())
        }
    }

    fun openSubscriptionFromMenu(productId: Int) {
        openSubscriptionActivity(productId)
    }

    /**
     * The close listener removes itself, so each open adds exactly one decrement.
     */
    fun openHelp() {
        helpController.onClose.addListener(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                helpController.onClose.removeListener(this)
                endActivityLaunch()
            }
        })
        beginActivityLaunch()
        helpController.open()
    }

    /**
     * Ignored while a search fragment exists. It opens as a home search when no fixed home is set
     * or when the caller asks for one.
     */
    fun openLocationSearch(isInitialHomeSearch: Boolean = false) {
        val fragment: LocationSearchFragment? = getLocationSearchFragment()
        if (fragment != null) {
            core.Log.debug("MainFragment", "openLocationSearch: already openned")
            return
        }
        showLocationSearch(Host.geti().model.locationManager.fixedHomeId == null || isInitialHomeSearch)
    }

    fun openOptionsActivity() {
        if (debugEnabled) {
            core.Log.info("MainFragment.openOptionsActivity()")
        }
        beginActivityLaunch()
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.launchForResult(19, this, intent)
    }

    fun openSkyEraser(uri: Uri?) {
        beginActivityLaunch()
        val intent = Intent(activity, SkyEraserActivity::class.java)
        intent.action = "yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO"
        intent.data = uri
        intent.putExtra("param_remove_source", false)
        activityResultController.launchForResult(22, this, intent)
    }

    /**
     * Must be called on the Clock thread. Throws if afterAppReady or the location listener has not
     * yet stored a value.
     */
    fun getMainLocationInfo(): LocationInfo {
        Clock.threadController.checkThread()
        return checkNotNull(mainLocationInfo)
    }

    /**
     * Coordinates start as NaN. The geo-location fix is used when the main location is geo-based.
     * If the latitude is still NaN, the main location info's earth position is used. The launch
     * ends when the result arrives with a true first arg.
     */
    fun openRadar() {
        beginActivityLaunch()
        val location: Location = win.model.location
        val locationManager: LocationManager = location.locationManager
        var latitude = Double.NaN
        var longitude: Double
        if (location.isMainGeoLocation()) {
            val geoLocationInfo: GeoLocationInfo = locationManager.geoLocationInfo
            latitude = geoLocationInfo.latitude
            longitude = geoLocationInfo.longitude
        } else {
            longitude = Double.NaN
        }
        if (latitude.isNaN()) {
            val earthPosition = getMainLocationInfo().earthPosition
            latitude = earthPosition.latitude
            longitude = earthPosition.longitude
        }
        val mainInfo: LocationInfo = checkNotNull(win.model.location.mainInfo)
        val weatherInfo = RadarParams.createWeatherInfo(mainInfo)
        val intent = Intent(context, RadarActivity::class.java)
        intent.putExtras(RadarParams.createArgs(latitude, longitude, weatherInfo, location.mainResolvedId))
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                if (result.args[0] as Boolean) {
                    endActivityLaunch()
                }
            }
        })
        activityResultController.launch(this, intent)
    }

    /**
     * Guarded by reportDialogOpen. The window is told a dialog is showing before the dialog is
     * shown with the parent fragment manager.
     */
    fun openReportWeatherDialog() {
        if (reportDialogOpen) {
            Log.warning("ReportWeatherDialog is already open")
            return
        }
        reportDialogOpen = true
        val dialog = ReportWeatherDialog()
        dialog.onDismissListener = DialogInterface.OnDismissListener { onReportWeatherDialogDismiss(dialog) }
        win.onDialogShown(false)
        dialog.show(parentFragmentManager, "send_weather_dialog")
    }

    /**
     * If no activity handles the store's rate URL, a fixed web store page opens instead. A second
     * failure is not caught.
     */
    fun openRateApp() {
        val productRatePageUrl: String = StoreUtil.productRatePageUrl
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(productRatePageUrl)
        try {
            startActivity(intent)
        } catch (e1: ActivityNotFoundException) {
            val storePageIntent = Intent(Intent.ACTION_VIEW)
            storePageIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free")
            startActivity(storePageIntent)
        }
    }

    @TargetApi(16)
    fun openLiveWallpaper() {
        setLiveWallpaper()
    }

    fun openWeatherSettings() {
        beginActivityLaunch()
        val intent = Intent(activity, WeatherSettingsActivity::class.java)
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                onWeatherSettingsResult(result)
                if (result.args[0] as Boolean) {
                    endActivityLaunch()
                }
            }
        })
        activityResultController.launch(this, intent)
    }

    /**
     * Uses the in-app review only when the remote flag allows it and the device qualifies.
     * Otherwise it opens the rate page.
     */
    fun checkInAppReview() {
        if (Host.geti().remoteConfig.getBoolean("in_app_reviews") && canUseInAppReview()) {
            appReviewService.requestReview(requireActivity())
            return
        }
        openRateApp()
    }

    /**
     * Request code 3 lets onRequestPermissionsResult route the answer back through
     * permissionUiController.
     */
    @TargetApi(23)
    fun requestStoragePermission(callback: PermissionCallback) {
        permissionUiController.requestPermissions(3, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), callback)
    }

    fun setMainLocationInfo(value: LocationInfo) {
        Clock.threadController.checkThread()
        mainLocationInfo = value
    }

    fun openShare() {
        shareController.share()
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
        progressView.setText(Settings.get("Please wait..."))
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    fun isAppReady(): Boolean {
        return appReady
    }

    /**
     * On TV and auto builds the menu key is routed to the remote or car controller on the window's
     * thread, and the method returns true. Other builds return false.
     */
    fun handleTestFlags(): Boolean {
        if (BuildFlags.isTv) {
            win.threadController.queueTask(object : Task {
                override fun run() {
                    win.remoteController.onMenuKey()
                }
            })
            return true
        }
        if (BuildFlags.isAuto) {
            win.threadController.queueTask(object : Task {
                override fun run() {
                    win.carController.onMenuKey()
                }
            })
            return true
        }
        return false
    }

    /**
     * Throws if the GL thread is not ready. Every call is expected to pair with an earlier begin,
     * since the count is decremented without a lower bound.
     */
    fun endActivityLaunch() {
        if (!win.isGlReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        activeOperationCount--
        win.onActivityLaunchEnd()
    }

    /**
     * Does nothing after destroy. Before app ready only the count grows, and afterAppReady passes
     * it on to the window.
     */
    fun beginActivityLaunch() {
        if (isDestroyed()) {
            return
        }
        activeOperationCount++
        if (!appReady) {
            return
        }
        win.onActivityLaunchStart()
    }

    fun requestInterstitial() {
        val controller: InterstitialController? = win.interstitialController
        controller?.requestShow()
    }

    /**
     * Empty ids without here-me only apply a new home. Here-me, or a pick equal to the fixed home
     * while geo-location is off, becomes "#home". A null id falls back to the selected id. For
     * example, home "abc" equal to the fixed home with geo off selects "#home" as home.
     */
    fun onLocationSearchResult(result: LocationSearchResult) {
        val home: String? = result.locationId
        val isHereMeSelected: Boolean = result.isHereMeSelected
        val isNewHomeLocation: Boolean = result.isNewHomeLocation
        Assert.check(home !== "", "Empty string NOT allowed")
        if (home != null) {
            backStackController.onLocationSelected(home, isHereMeSelected)
        }
        requestInterstitial()
        val manager: LocationManager = Host.geti().model.locationManager
        if (TextUtils.isEmpty(home) && !isHereMeSelected) {
            if (isNewHomeLocation) {
                manager.apply()
            }
            return
        }
        val fixedHomeId: String? = manager.fixedHomeId
        var locationId: String? = if (isHereMeSelected) "#home" else home
        if (locationId == fixedHomeId && !manager.isGeoLocationEnabled) {
            locationId = "#home"
        }
        val resolvedId: String = locationId ?: manager.selectedId
        // The initial home search also sets a default landscape for that city, stores the home as
        // the fixed home, and turns geo-location off.
        if (result.isInitialHome && home != null) {
            val info: LocationInfo = LocationInfoCollection.get(manager.resolveCityId(resolvedId))
            info.landscapeId = "com.yowindow.village"
            info.apply()
            manager.fixedHomeId = home
            if (manager.isGeoLocationEnabled) {
                manager.isGeoLocationEnabled = false
            }
        }
        // If the resolved id is empty, the recent location is selected instead. With no recent
        // location only a warning is logged. apply() runs in both cases.
        if (!TextUtils.isEmpty(resolvedId)) {
            manager.selectLocation(resolvedId, "#home" == resolvedId)
        } else {
            val recentLocation: String? = manager.recentLocation
            if (recentLocation != null) {
                manager.selectLocation(recentLocation)
            } else {
                core.Log.warning("AppViewController.onLocationOrganizerFinish(), man.ids.size() == 0")
            }
        }
        manager.apply()
    }

    /**
     * Results before app ready are parked and replayed with isActiveState false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (debugEnabled) {
            core.Log.info("MainFragment.onActivityResult(), requestCode=$requestCode")
        }
        if (appReady) {
            handleActivityResult(requestCode, resultCode, data, true)
            return
        }
        if (pendingAppReadyResult != null) {
            core.Log.warning("MainFragment.onActivityResult(), myAppReadyActivityResult is not null, overwritten")
        }
        pendingAppReadyResult = AppReadyResult(requestCode, resultCode, data)
    }

    /**
     * On an orientation change the pre-change width is captured. The listener waits for a layout
     * pass with a different width, then removes itself and dispatches settingsStore once.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation: Int = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (lastOrientation != orientation) {
            lastOrientation = orientation
            val vto: ViewTreeObserver = requireView().viewTreeObserver
            val width: Int = requireView().width
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (requireView().width != width) {
                        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                        settingsStore.dispatch()
                    }
                }
            })
        }
    }

    /**
     * A recreated fragment detaches a restored search fragment and remembers it, so afterStart can
     * reattach it once the app is ready. The consent flow starts on every create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
        firstCreate = savedInstanceState == null
        setPaused(getMainActivity().isPaused())
        if (!firstCreate) {
            val fragment: LocationSearchFragment? = getLocationSearchFragment()
            restoreLocationSearch = fragment != null
            if (fragment != null) {
                childFragmentManager.beginTransaction().detach(fragment).commit()
            }
        }
        val controller = ConsentController()
        consentController = controller
        controller.start(requireActivity())
        appReviewService = Host.geti().serviceFactory.createAppReviewService()
    }

    /**
     * Startup order: licence check (Play Store only), test flags, inflation, then three fatal
     * checks that return the bare view. After that come the controllers, result listeners, intent
     * handling, window setup, the preload task, and finally the back stack.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (YoModel.store == Store.PLAY_STORE) {
            licenseChecker = Host.geti().serviceFactory.createLicenseChecker()
            val key: String = if (YoModel.isFree()) "YOUR_FREE_EDITION_LICENSE_KEY" else "YOUR_LICENSE_KEY"
            checkNotNull(licenseChecker).checkAccess(requireContext(), key, AccessCallback())
        }
        if (debugEnabled) {
            core.Log.info("MainFragment.onCreate(), action=" + requireActivity().intent.action)
        }
        val intent: Intent = requireActivity().intent
        testingWidgets = intent.getBooleanExtra("testing_widgets", false)
        testingSubscriptions = intent.getBooleanExtra("testing_subscriptions", false)
        testingSale = intent.getBooleanExtra("testing_sale", false)
        testingLandscapeCard = intent.getBooleanExtra("test_landscape_card", false)
        testingWeatherSettings = intent.getBooleanExtra("testing_weather_settings", false)
        testingWithTestController = intent.getBooleanExtra("testing_with_test_controller", false)
        testingOpenComment = intent.getBooleanExtra("testing_open_comment", false)
        testingAlarm = intent.getBooleanExtra("testing_alarm", false)
        testingRadar = intent.getBooleanExtra("testing_radar", false)
        testingLocationSearch = intent.getBooleanExtra("testing_location_search", false)
        testingLandscapeOrganizer = intent.getBooleanExtra("testing_landscape_organizer", false)
        testingLandscapeOrganizerScroll = intent.getBooleanExtra("testing_landscape_organizer_scroll", false)
        testingEditLandscape = intent.getBooleanExtra("testing_edit_landscape", false)
        val startTime: Long = System.currentTimeMillis()
        val rootView: View = inflater.inflate(R.layout.mobile_root_fragment, container, false)
        Diagnostics.setEnabled(false)
        requireActivity().window.setBackgroundDrawable(null)
        // These returns leave the window and controllers uninitialised. onPause, onResume, onStart
        // and onStop check ::win.isInitialized for that reason.
        if (Host.geti().poorAndroidException != null) {
            val error: Exception = Host.geti().poorAndroidException
            showStartupError(error)
            return rootView
        }
        if (AppContextProvider.rslibLoadError) {
            MissingResourceDialog.create(requireActivity(), "rslib").show()
            ErrorReporter.report(RuntimeException("Rslib load error reported"))
            return rootView
        }
        val missingResourceName: String? = AppContextProvider.missingResourceName
        if (missingResourceName != null) {
            MissingResourceDialog.create(requireActivity(), missingResourceName).show()
            ErrorReporter.report(RuntimeException("Resource NOT found dialog shown"))
            return rootView
        }
        createViewCount++
        if (createViewCount > 1) {
            core.Log.warning("MainFragment.onCreate() called more than 1 time, count=$createViewCount")
        }
        progressView = rootView.findViewById(R.id.progress_view)
        helpController = HelpController(this)
        if (YoModel.store != Store.HUAWEI) {
            notificationController = NotificationController(this)
        }
        overflowMenuController = OverflowMenuController(this)
        shareController = ShareController(this)
        fiveStarDialogController = FiveStarDialogController(this)
        if (YoModel.store != Store.HUAWEI) {
            sessionController = SessionController(this)
        }
        alarmController = AlarmController(this)
        statisticsController = StatisticsController(this)
        exitAdController = ExitAdController(this)
        supportController = SupportController(this)
        testController = TestController(this)
        permissionUiController = PermissionUiController(this)
        activityResultController = ActivityResultController()
        // Request codes 19, 21 and 22 map to the settings, location-properties and sky-eraser
        // results. Code 20 is added per search fragment.
        activityResultController.addListener(19, openActivityListener)
        activityResultController.addListener(21, locationSearchIntentListener)
        activityResultController.addListener(22, photoResultListener)
        // Update handling exists on non-debug builds, and on one store value in every build type.
        if (!BuildFlags.isDebug || YoModel.store == Store.HUAWEI) {
            appUpdateController = AppUpdateController(this)
        }
        landscapeOrganizerController = LandscapeOrganizerController(this)
        landscapeCardController = LandscapeCardController(landscapeOrganizerController)
        landscapeCardController.attach(landscapeOrganizerController)
        if (savedInstanceState != null) {
            landscapeOrganizerController.onRestore()
        }
        val layout: RelativeLayout = rootView.findViewById(R.id.main_content)
        mainContentLayout = layout
        // Only a fresh create handles the activity intent, so a recreated fragment does not run it
        // again.
        if (firstCreate) {
            handleIntent(intent)
        }
        // A parse failure shows a toast, but the window still receives the input object.
        val input = MainActivityInput()
        try {
            input.parse(intent)
        } catch (iae: YoActivityInputException) {
            Toast.makeText(activity, Settings.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        // The window gets the root view, the content layout and the parsed input before start().
        // The preload task is started after start().
        win = MainScreen(this)
        win.rootView = rootView
        win.attach(layout)
        win.activityInput = input
        win.onShowSplash.add(splashListener)
        win.onVolumeChange.addListener(volumeChangeListener)
        win.onAppReady.add(appReadyListener)
        win.getActions().setReportWeather { openReportWeatherDialog() }
        win.getCallbacks().setOnHint { text ->
            AppContextProvider.get().mainThreadController.queueAction { (win.gl.hud as HudOverlayView).showMessage(text) }
        }
        win.handleIntent(intent)
        win.start()
        val loadTask = ScreenLoadTask(win)
        win.setPreloadTask(loadTask)
        loadTask.start()
        val mainActivity: MainActivity = requireActivity() as MainActivity
        mainActivity.onActivityEvent.add(activityListener)
        lastOrientation = requireContext().resources.configuration.orientation
        mainActivity.volumeControlStream = AudioManager.STREAM_MUSIC
        // Created here but first started in afterAppReady. Its tick re-applies the immersive
        // state.
        hideSystemUiTimer = Timer(5000L, 1)
        hideSystemUiTimer.onTick.add(hideSystemUiListener)
        backStackController = BackStackController(win)
        // A landscape requested by the launch input is also recorded in the back stack.
        val exLandscapeId: String? = input.landscapeId
        if (exLandscapeId != null) {
            backStackController.onLandscapeRequested(exLandscapeId)
        }
        val endTime: Long = System.currentTimeMillis()
        if (debugEnabled) {
            core.Log.info("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
        return rootView
    }

    /**
     * Leaves alarm window mode and disposes the licence checker before marking the fragment
     * destroyed.
     */
    override fun onDestroy() {
        if (getMainActivity().isAlarmWindowMode()) {
            getMainActivity().exitAlarmWindowMode()
        }
        licenseChecker?.dispose()
        licenseChecker = null
        setDestroyed(true)
        if (debugEnabled) {
            core.Log.info("MainFragment.onDestroy()")
        }
        super.onDestroy()
    }

    /**
     * Marks the fragment destroyed first, so queued tasks that check isDestroyed stop. Listeners
     * added in afterAppReady are removed only when appReady is true, because that is when they
     * were added.
     */
    override fun onDestroyView() {
        setDestroyed(true)
        if (debugEnabled) {
            core.Log.info("MainFragment.onDestroyView()")
        }
        win.onShowSplash.remove(splashListener)
        win.onVolumeChange.removeListener(volumeChangeListener)
        win.onAppReady.remove(appReadyListener)
        GeneralSettings.appDestroyTimestamp = DateUtils.getGmtNow()
        helpController.dispose()
        notificationController?.dispose()
        notificationController = null
        win.guideController.dispose()
        adConfigController?.dispose()
        adConfigController = null
        hideSystemUiTimer.onTick.remove(hideSystemUiListener)
        overflowMenuController.detach()
        shareController.dispose()
        fiveStarDialogController.dispose()
        sessionController?.dispose()
        sessionController = null
        alarmController.dispose()
        permissionUiController.dispose()
        activityResultController.dispose()
        statisticsController.dispose()
        if (appReady) {
            fpsViewController.dispose()
        }
        exitAdController.dispose()
        subscriptionController?.dispose()
        subscriptionController = null
        appUpdateController?.dispose()
        appUpdateController = null
        val task: BaseTask? = landscapeTask
        if (task != null) {
            if (task.isRunning) {
                task.cancel()
            }
            landscapeTask = null
        }
        if (appReady) {
            YoModel.options.onChange.remove(optionsChangeListener)
        }
        if (BuildFlags.isDebug) {
            val purgeTask: BaseTask = FileCache.purgeTask
            purgeTask.onStartSignal.remove(filePurgeStartListener)
            purgeTask.onFinishSignal.remove(filePurgeFinishListener)
        }
        (requireActivity() as MainActivity).onActivityEvent.remove(activityListener)
        // Stage-view teardown needs a ready GL thread. The window's queue is cleared before the
        // location listeners are removed, and only when subscribeToEvents has run.
        if (win.isGlReady()) {
            val landscapeHost = win.landscapeHost
            val stageView = landscapeHost.stageView
            val layout: RelativeLayout = requireView().findViewById(R.id.main_content)
            stageView.onTouch.remove(touchListener)
            stageView.setOnKeyListener(null)
            layout.removeView(stageView)
            if (eventsSubscribed) {
                win.threadController.clear(true)
                val location: Location = win.model.location
                val mainInfo: LocationInfo = checkNotNull(location.mainInfo)
                setMainLocationInfo(mainInfo)
                location.onChange.remove(userLocationChangeListener)
                landscapeHost.rootContainer.topBar.menuButton.onClick.remove(consumeEventListener)
            }
        }
        win.dispose()
        cancelValidateOngoingNotificationTask()
        backStackController.dispose()
        landscapeOrganizerController.dispose()
        super.onDestroyView()
    }

    /**
     * Marks the fragment paused and not resumed before the window check. With no own activity
     * open, the pause is reported as an application pause, and the HTTP cache is flushed.
     */
    override fun onPause() {
        super.onPause()
        if (debugEnabled) {
            core.Log.info("MainFragment.onPause()")
        }
        setPaused(true)
        resumed = false
        if (!::win.isInitialized) {
            return
        }
        win.onPause()
        if (!appReady) {
            return
        }
        alarmController.onPause()
        onAppStopWait()
        if (activeOperationCount == 0) {
            onApplicationPause()
        }
        clearHttpCache()
    }

    /**
     * Ignores request codes that permissionUiController does not own.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!permissionUiController.isOwnRequestCode(requestCode)) {
            return
        }
        permissionUiController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onResume() {
        if (debugEnabled) {
            core.Log.info("MainFragment.onResume()")
        }
        super.onResume()
        setPaused(false)
        if (!::win.isInitialized) {
            return
        }
        win.onResume()
        if (appReady) {
            onAppStopWait()
            applyImmersiveState()
            onResumeAppReady()
        }
        if (shareUpdatePending) {
            shareUpdatePending = false
            shareController.share()
        }
        if (Build.VERSION.SDK_INT >= 21) {
            appUpdateController?.onResume()
            return
        }
        if (NotificationOptions.isAnyEnabled()) {
            val intent = Intent("yo.notification.UPDATE")
            intent.setPackage(requireContext().applicationContext.packageName)
            requireActivity().startService(intent)
        }
    }

    /**
     * The alarm listener is added before super.onStart, so alarms raised during start are caught.
     * After app ready, the start-time work runs here.
     */
    override fun onStart() {
        val alarmMonitor = Host.geti().alarmMonitor
        alarmMonitor.onAlarmStarted.addListener(alarmStartedListener)
        alarmMonitor.isActivityStarted = true
        val startTime: Long = System.currentTimeMillis()
        super.onStart()
        started = true
        updateActivitySessionCount()
        if (appReady) {
            afterStart()
        }
        if (::win.isInitialized) {
            win.onStart()
        }
        val endTime: Long = System.currentTimeMillis()
        if (debugEnabled) {
            core.Log.info("MainFragment.onStart(), ms=" + (endTime - startTime))
        }
    }

    /**
     * Records the stop time used by the session counter. It also unregisters the alarm listener
     * and drops any pending alarm before the window and alarm controller stop.
     */
    override fun onStop() {
        GeneralSettings.activityStopTimestamp = DateUtils.getGmtNow()
        val alarmMonitor = Host.geti().alarmMonitor
        alarmMonitor.isActivityStarted = false
        alarmMonitor.onAlarmStarted.removeListener(alarmStartedListener)
        pendingAlarm = null
        if (debugEnabled) {
            core.Log.info("MainFragment.onStop()")
        }
        started = false
        if (appReady) {
            afterStop()
        }
        if (::win.isInitialized) {
            win.onStop()
        }
        alarmController.onStop()
        super.onStop()
    }

    /**
     * Starts the ongoing-notification validation each time a view is created. The method returns
     * early while a task is already pending.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startValidateOngoingNotificationTask()
    }

    /**
     * Before app ready back is not handled. After that, the first handler that consumes it wins,
     * in this order: alarm, search, organizer back stack, organizer controller, window, back
     * stack, then the exit ad.
     */
    override fun onBackPressed(): Boolean {
        if (debugEnabled) {
            core.Log.info("MainFragment.onBackPressed()")
        }
        if (!appReady) {
            return false
        }
        if (alarmController.onBackPressed()) {
            return true
        }
        val searchFragment = childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        if (searchFragment != null && searchFragment.onBackPressed()) {
            return true
        }
        val fragmentManager = childFragmentManager
        val fragment: Fragment? = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (fragment != null && fragment is OrganizerFragment) {
            fragmentManager.popBackStack()
            return true
        }
        if (landscapeOrganizerController.onBackPressed()) {
            return true
        }
        if (win.onBackPressed()) {
            return true
        }
        if (backStackController.onBackPressed()) {
            return true
        }
        val orientation: Int = win.androidContext.resources.configuration.orientation
        val minLaunchCount: Long = Host.geti().remoteConfig.getLong("exit_ad_minimal_launch_count")
        val licenseManager: LicenseManager = YoModel.licenseManager
        // The exit ad needs all of these: a free edition without a trial, the exit confirmation
        // option, splash ads not disabled, portrait orientation or a non-tablet device, and enough
        // sessions (or a debug build).
        if (licenseManager.isFree() && !licenseManager.isTrial() && GeneralOptions.toShowExitConfirmation
            && !DebugOptions.isSplashAdsDisabled && (orientation == 1 || !DeviceProfile.isTablet())
            && (GeneralSettings.activitySessionCount >= minLaunchCount || BuildFlags.isDebug)
        ) {
            exitAdController.openDialog()
            return true
        }
        return false
    }

    /**
     * Replaces the activity's intent. Location input is parked only when parsing succeeds. The
     * intent then goes to this fragment's handler and to the window's handler.
     */
    override fun onNewIntent(intent: Intent) {
        val startTime: Long = System.currentTimeMillis()
        if (debugEnabled) {
            Log.info("MainFragment.onNewIntent(), action=" + intent.action)
        }
        requireActivity().intent = intent
        val input = MainActivityInput()
        try {
            input.parse(intent)
            pendingLocationInput = input
        } catch (iae: YoActivityInputException) {
            Toast.makeText(activity, Settings.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        handleIntent(intent)
        win.handleIntent(intent)
        val endTime: Long = System.currentTimeMillis()
        if (debugEnabled) {
            Log.info("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
    }

    /**
     * Replays a menu action deferred while the fragment was not resumed, then resets the sentinel.
     */
    override fun onPostResume() {
        if (debugEnabled) {
            core.Log.info("MainFragment.onPostResume()")
        }
        resumed = true
        val action = pendingMenuAction
        if (action != -1) {
            handleMenuAction(action)
            pendingMenuAction = -1
        }
    }

    /**
     * Must run on the main thread. TV builds always hide the system bars through
     * WindowInsetsControllerCompat. Other builds follow the immersive option.
     */
    fun applyImmersiveState() {
        AppContextProvider.get().mainThreadController.checkThread()
        if (BuildFlags.isTv) {
            val controller = WindowInsetsControllerCompat(requireActivity().window, mainContentLayout)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.setSystemBarsBehavior(2)
            return
        }
        setImmersiveMode(GeneralOptions.isImmersiveMode)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (debugEnabled) {
            core.Log.info("onWindowFocusChanged(), hasFocus=$hasFocus")
        }
        windowFocused = hasFocus
    }

    /**
     * Runs once. The guard throws on a second call and returns early after destroy. Pending state
     * is drained in order: launch count, start and resume handling, options listener, pending
     * intent, auto guides, pending result, pending alarm.
     */
    fun afterAppReady() {
        core.Log.debug("MainFragment", "afterAppReady")
        if (isDestroyed()) {
            return
        }
        check(!appReady) { "App already started" }
        appReady = true
        // Launches counted before app ready did not notify the window, so the accumulated count is
        // passed on here.
        if (activeOperationCount != 0) {
            win.setActiveOperationCount(activeOperationCount)
        }
        statisticsController.onAppReady()
        updateStatusBar()
        YoAlarmInitReceiver.schedule(activity)
        val mainInfo: LocationInfo = checkNotNull(win.model.location.mainInfo)
        setMainLocationInfo(mainInfo)
        val launchCount: Long = GeneralSettings.activitySessionCount + 1L
        GeneralSettings.launchCount = launchCount
        Analytics.setUserProperty("launch_count", "" + launchCount)
        overflowMenuController.attach()
        fpsViewController = FpsViewController(this)
        fpsViewController.start()
        hideSystemUiTimer.start()
        exitAdController.start()
        val landscapeHost = win.landscapeHost
        landscapeHost.stageView.onTouch.add(touchListener)
        if (AndroidUtil.hasHardwareKeyboard()) {
            landscapeHost.stageView.setOnKeyListener(keyListener)
        }
        if (YoModel.isFree()) {
            val controller = SubscriptionController(this)
            subscriptionController = controller
            controller.start()
        }
        if (started) {
            afterStart()
        }
        // If the fragment is already paused, the application pause is reported now, provided no
        // own activity is open. Otherwise the resume-time work runs.
        if (isPaused()) {
            if (activeOperationCount == 0) {
                onApplicationPause()
            }
        } else {
            onResumeAppReady()
        }
        refreshAfterAppReady()
        YoModel.options.onChange.add(optionsChangeListener)
        val intent: Intent? = pendingIntent
        val handled: Boolean
        if (intent != null) {
            handled = afterAppReadyHandleIntent(intent)
            pendingIntent = null
        } else {
            handled = false
        }
        // Auto guides start only when no pending intent was consumed, and never on TV or auto
        // builds.
        if (!handled && !BuildFlags.isTv && !BuildFlags.isAuto) {
            win.guideController.startAutoGuides()
        }
        val result: AppReadyResult? = pendingAppReadyResult
        if (result != null) {
            // The replay passes false, so listeners keyed on args[0] do not decrement the launch
            // count for this result.
            handleActivityResult(result.requestCode, result.resultCode, result.data, false)
        }
        landscapeOrganizerController.onAppReady()
        testController.reset()
        if (BuildFlags.isDebug) {
            val purgeTask: BaseTask = FileCache.purgeTask
            purgeTask.onStartSignal.add(filePurgeStartListener)
            purgeTask.onFinishSignal.add(filePurgeFinishListener)
        }
        val alarm: AlarmInstance? = pendingAlarm
        if (alarm != null) {
            alarmController.startAlarm(alarm)
            pendingAlarm = null
        }
        if (YoModel.store == Store.HUAWEI) {
            appUpdateController?.checkUpdate(0) { _: RsError? -> Log.info("testAppUpdate(), callback") }
        }
        if (BuildFlags.isTestRun) {
            startTesting()
        }
        val remoteConfig = Host.geti().remoteConfig
        fiveStarDialogController.setMinStars(remoteConfig.getLong("five_star_trick_min_stars").toInt())
    }

    /**
     * Request code 2 is the location-permission path, routed back through permissionUiController.
     */
    @TargetApi(23)
    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        permissionUiController.requestPermissions(2, permissions, callback)
    }

    /**
     * Same launch and result pattern as openWeatherSettings. The result refreshes locations when
     * it has an intent and reapplies immersive state.
     */
    fun openCurrentWeatherSettings() {
        beginActivityLaunch()
        val intent = Intent(activity, CurrentWeatherSettingsActivity::class.java)
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                onCurrentWeatherSettingsResult(result)
                if (result.args[0] as Boolean) {
                    endActivityLaunch()
                }
            }
        })
        activityResultController.launch(this, intent)
    }

    companion object {
        /**
         * Gates this class's info logging of lifecycle steps and timings.
         */
        @JvmField
        var debugEnabled = false
    }
    /**
     * Re-applies immersive state unless the fragment has been destroyed.
     */
    private class ReloadLandscapeRunnable(val mainFragment: MainFragment) : Task {

        override fun run() {
            if (mainFragment.isDestroyed()) {
                return
            }
            mainFragment.applyImmersiveState()
        }
    }

    private class NoOpObjectEventListener : EventListener<Any> {
        override fun onEvent(event: Any) {

        }
    }

    private class HideViewListener(private val view: View) : EventListener<Any> {
        override fun onEvent(event: Any) {
            view.visibility = View.GONE
        }
    }

    /**
     * Builds a LandscapeImportTask for the URI and attaches a finish listener that loads the
     * imported landscape into the fragment.
     */
    class LandscapeImportTaskFactory(private val uri: Uri, val mainFragment: MainFragment) : TaskBuilder {

        override fun build(): BaseTask {
            val task = LandscapeImportTask(uri.toString())
            task.onFinishSignal.add(LandscapeImportListener(task, mainFragment))
            return task
        }

        private class LandscapeImportListener(val task: LandscapeImportTask, val mainFragment: MainFragment) :
            EventListener<Event> {

            /**
             * A missing landscape id is logged as an error before the cancel check. A cancelled
             * import or a destroyed fragment stops here. Otherwise the running load is cancelled,
             * the imported landscape is loaded, and it is selected for the main location on the
             * main thread.
             */
            override fun onEvent(event: Event) {
                val landscapeId = task.landscapeId
                if (landscapeId == null) {
                    Log.error("landscape import error")
                    return
                }
                if (task.isCancelled) {
                    return
                }
                if (mainFragment.isDestroyed()) {
                    return
                }
                val progressTask = mainFragment.landscapeTask
                if (progressTask != null && progressTask.isRunning) {
                    progressTask.cancel()
                }
                Log.info("MainFragment", "importing landscape finished - $landscapeId")
                val context = mainFragment.win.landscapeHost.rootContainer.landscapeView.landscapeContext
                val loadTask =
                    LandscapeLoadTask(
                        context,
                        landscapeId
                    )
                mainFragment.landscapeTask = loadTask
                loadTask.isPreview = false
                mainFragment.win.landscapeHost.landscapeLoader.load(loadTask, true)

                // Re-checks for destroy, because the fragment can be destroyed between queuing and
                // running.
                AppContextProvider.get().mainThreadController.queueAction {
                    if (mainFragment.isDestroyed()) {
                        return@queueAction
                    }
                    val location = mainFragment.win.model.location
                    location.mainSelectLandscape(landscapeId)
                }
            }
        }
    }

    /**
     * Hides the progress view even if the fragment is destroyed, then selects the URI's string
     * form as the landscape.
     */
    private class ImportUriFinishListener(private val mainFragment: MainFragment, private val uri: Uri?) :
        EventListener<Event> {

        override fun onEvent(event: Event) {
            mainFragment.hideProgress()
            if (mainFragment.isDestroyed()) {
                return
            }
            mainFragment.win.selectLandscape(uri.toString(), true)
        }
    }

    /**
     * Skips the back-stack selection when the main resolved id already equals the given id, or
     * when the fragment is destroyed.
     */
    private class ResolvedLandscapeAction(private val mainFragment: MainFragment, private val landscapeId: String?) :
        () -> Unit {

        override fun invoke() {
            if (mainFragment.isDestroyed()) {
                return
            }
            val location = mainFragment.win.model.location
            if (location.mainResolvedId == landscapeId) {
                return
            }
            mainFragment.backStackController.select(landscapeId)
        }

    }

    /**
     * Refreshes the cached main location info unless the fragment is destroyed. Throws if the
     * location has no main info.
     */
    private class MainInfoUpdateAction(private val mainFragment: MainFragment) : () -> Unit {

        override fun invoke() {
            if (mainFragment.isDestroyed()) {
                return
            }
            val locationInfo =
                mainFragment.win.model.location.mainInfo ?: throw IllegalStateException("Required value was null.")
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

    /**
     * Debug log hook for the file purge task's start signal.
     */
    private class FilePurgeStartListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            core.Log.print("FilePurgeManager.runningFileTasks.start")
        }
    }

    private class FilePurgeFinishListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            Log.debug("FilePurgeManager.runningFileTasks.finish")
        }
    }


}
