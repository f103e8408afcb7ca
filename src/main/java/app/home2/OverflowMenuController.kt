/*
 * Builds and shows a popup overflow menu for the main fragment, then routes taps on its list rows
 * and header buttons to fragment screens, analytics events and purchase screens. attach points the
 * window's main-menu callback at open and subscribes to weather changes on the window's thread
 * controller. detach undoes that wiring, and it also removes the configuration listener that init
 * registers. open rebuilds menuItems from build flags, remote config, license state and wallpaper
 * support each time it runs, sizes the list to its widest row, and keeps the PopupWindow until
 * hidePopup clears it. isCloudy is computed on the window's thread and written on the main thread.
 */
package app.home2

import android.annotation.SuppressLint
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import device.PopupUtils
import dialog.TrialDialog
import locale.Settings
import device.IntentUtil as IntentUtils
import util.RandomUtils
import device.DeviceInfo as DeviceProfile
import session.AppSession
import time.DateUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import core.Analytics
import core.BuildFlags
import core.ErrorReporter as ErrorLog
import core.Clock as Threads
import common.AnalyticsConstants.CATEGORY_ACTION
import platform.AppContextProvider
import core.Log
import billing.Purchases
import diagnostics.UiMonitor
import yo.activity.ConfigurationChangeEvent
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationConstants
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions

/**
 * Controller for the overflow menu
 */
@SuppressLint("RtlHardcoded")
class OverflowMenuController(val fragment: MainFragment) : View.OnClickListener {

    /**
     * Resolved through the fragment on every access rather than cached, so it follows whatever
     * activity the fragment is attached to.
     */
    val activity: MainActivity
        get() = fragment.getMainActivity()

    /**
     * Created in attach, so a tap on the surprise button before attach has run would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var surpriseMenuController: SurpriseMenuController
    /**
     * Set at the end of attach and cleared first thing in detach. A null value stops
     * onWeatherChanged from doing work and makes the video-capture click post nothing.
     */
    private var threadController: ThreadController? = null
    /**
     * Also lateinit and created in attach, so the Debug item depends on attach having run.
     */
    private lateinit var debugMenuController: DebugMenu

    /**
     * Non-null only while a popup is showing. open uses it to refuse a second popup, and it is
     * assigned only after showAtLocation succeeds.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Rebuilt by buildItems on every open, and handed to the adapter as its list.
     * itemClickListener indexes into it by row position, so it must not change while the popup is
     * shown.
     */
    private val menuItems = ArrayList<MenuItem>()
    /**
     * Last orientation seen in a configuration event. It starts at 0 (ORIENTATION_UNDEFINED), so
     * the first event with a real orientation always counts as a change.
     */
    private var orientation = 0

    /**
     * Maps the main location's resolved city id, once its prefix has been stripped by
     * LocationId.stripGnOrNull, to a chat URL. Only three ids map to a URL; any other id,
     * including null, gives null, which openChat logs as an error.
     */
    private val chatUrl: String?
        get() {
            val id = fragment.win.getModel().getLocation().mainResolvedId
            var cityId: String? = AppSession.getInstance().getModel().getLocationManager().resolveCityIdOrNull(id)
            cityId = LocationId.stripGnOrNull(cityId)
            return when (cityId) {
                "498817" -> "https://t.me/joinchat/EXAMPLE_CHAT_1"
                "524901" -> "https://t.me/joinchat/EXAMPLE_CHAT_2"
                "703448" -> "https://t.me/joinchat/EXAMPLE_CHAT_3"
                else -> null
            }
        }
    /**
     * True only after the block posted in attach has added weatherListener, so detach removes the
     * listener only when it was actually added.
     */
    private var weatherListening = false

    /**
     * True when the clouds value is partlyCloudy, fair or mostlyCloudy. Any other value, including
     * no weather, gives false.
     */
    var isCloudy: Boolean = false

    /**
     * Only an actual change of orientation dismisses an open popup. A configuration event that
     * keeps the same orientation leaves the popup open.
     */
    private val configListener = EventListener<ConfigurationChangeEvent> { e ->
        val newOrientation = e.config.orientation
        if (orientation != newOrientation) {
            orientation = newOrientation
            if (popupWindow != null) {
                hidePopup()
            }
        }
    }

    init {
        // Registered at construction rather than in attach. The matching removal is in detach.
        fragment.getMainActivity().onConfigurationChange.add(configListener)
    }

    /**
     * The order of the add calls below is the order of the rows on screen. Test and Debug come
     * first, then the capture items, then locations, landscape, weather, radar and settings, a
     * separator, and finally the share, wallpaper, rate, help, upgrade and notification rows.
     */
    private fun buildItems() {
        // Read fresh from the activity's configuration. This local value shadows the orientation
        // field.
        val orientation = fragment.requireActivity().resources.configuration.orientation
        val flags = AppSession.getInstance().getRemoteConfig()

        menuItems.clear()


        if (BuildFlags.isTestBuild || DebugOptions.isDebugMode) {
            MenuItem(ID_TEST, -1, "Test").apply { emoji = "🚀" }.let { menuItems.add(it) }
        }

        if (DebugOptions.isDebugMode || BuildFlags.isTestBuild) {
            MenuItem(ID_DEBUG, -1, "Debug").apply { emoji = "🍞" }.let { menuItems.add(it) }
        }

        if (BuildFlags.isProBuild) {
            if (BuildFlags.hasStoreShots) {
                menuItems.add(MenuItem(ID_STORE_SHOTS, -1, Settings.get("Store shots")))
            }

            if (BuildFlags.hasVideoCapture) {
                menuItems.add(MenuItem(ID_VIDEO_CAPTURE, -1, Settings.get("Video capture")))
            }
        }


        // Locations appears only on phones held in landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceProfile.isPhone()) {
            MenuItem(ID_LOCATIONS, R.drawable.ic_location_city_grey_24dp, Settings.get("Locations")).let { menuItems.add(it) }
        }

        if (flags.getBoolean("show_landscape_menu_item")) {
            MenuItem(ID_LANDSCAPE, R.drawable.ic_landscape_gray600_24dp, Settings.get("Landscape")).let { menuItems.add(it) }
        }

        MenuItem(ID_WEATHER, R.drawable.ic_cloud_queue_grey_24dp, Settings.get("Weather")).let { menuItems.add(it) }
        val locationInfo = fragment.getMainLocationInfo()
        val isUsa = if (locationInfo != null) locationInfo.isUsa else false
        // Radar is offered for a US location or when the remote flag is on, and it is always off
        // for the Store.AMAZON store value. Example: a non-US location with the flag false gives
        // no radar row.
        var hasRadar = isUsa or flags.getBoolean("foreca_radar_enabled")
        if (YoModel.store == Store.AMAZON) {
            hasRadar = false
        }
        // The icon and label are chosen separately from hasRadar. They default to Map and switch
        // to Radar for a US location or a country that LocationConstants.isForecaRadarCountry
        // accepts.
        var imageResource = R.drawable.ic_map_grey600_24dp
        var label = Settings.get("Map")
        if (isUsa || locationInfo != null && LocationConstants.isForecaRadarCountry(locationInfo.countryCode)) {
            imageResource = R.drawable.ic_radar_grey600_24dp
            label = Settings.get("Radar")
        }
        if (hasRadar) {
            menuItems.add(MenuItem(ID_RADAR, imageResource, label))
        }

        var optionsLabel: String = Settings.get("Options")
        // When the translation lookup returns the key "Options" unchanged, the label shown is
        // "Settings".
        if (optionsLabel == "Options") {
            optionsLabel = "Settings"
        }
        menuItems.add(MenuItem(ID_SETTINGS, R.drawable.ic_settings_vector_grey600_24dp, optionsLabel))
        menuItems.add(MenuItem.createSeparator())

        MenuItem(ID_SHARE, R.drawable.ic_share_grey600_24dp, Settings.get("Share")).let { menuItems.add(it) }
        // The wallpaper row needs API 16 or newer and is left out for the Store.AMAZON store
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && YoModel.store != Store.AMAZON) {
            // set wallpaper
            val wallpaperManager = WallpaperManager.getInstance(fragment.activity)
            if (wallpaperManager != null) {
                var wallpaperInfo: WallpaperInfo? = null
                // Reading wallpaperInfo can throw. An exception leaves wallpaperInfo null, which
                // is treated as no live wallpaper being active.
                try {
                    wallpaperInfo = wallpaperManager.wallpaperInfo
                } catch (e: Exception) {
                }

                // currentWallpaper is true only when the active live wallpaper's service name is
                // exactly yo.wallpaper.Wallpaper.
                val currentWallpaper = wallpaperInfo != null && "yo.wallpaper.Wallpaper" == wallpaperInfo.serviceName
                // The lock-version check applies only while that wallpaper is active; otherwise
                // isLockVersion is false regardless of the session.
                val isLockVersion = currentWallpaper && AppSession.getInstance().isLockVersion()

                val component = ComponentName(fragment.requireActivity().packageName, "yo.wallpaper.Wallpaper")
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
                }
                val activity = fragment.requireActivity()
                val isIntentSupported = IntentUtils.isIntentSupported(activity, intent)
                // Supported starts true only when the change-live-wallpaper intent resolves and
                // this is not the lock version. The API 24+ set-allowed check and the API 23+
                // wallpaper-supported check can then clear it, and any exception from them clears
                // it too.
                var isLiveWallpaperSupported = !isLockVersion && isIntentSupported
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed) {
                        isLiveWallpaperSupported = false
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported) {
                        isLiveWallpaperSupported = false
                    }
                } catch (e: Exception) {
                    isLiveWallpaperSupported = false
                }

                if (isLiveWallpaperSupported) {
                    menuItems.add(MenuItem(ID_MAKE_LIVE_WALLPAPER, R.drawable.ic_now_wallpaper_grey600_24dp, Settings.get("Set As Wallpaper")))
                }
            }
        }
        // Hidden whenever avoidStoreLinking is set. Otherwise shown while rating is required, or
        // while the last rate click has not yet expired.
        if (!YoModel.avoidStoreLinking && (GeneralOptions.isRateRequired || !GeneralOptions.isRateClickedExpired)) {
            menuItems.add(MenuItem(ID_RATE, R.drawable.ic_heart_outline_grey600_24dp, Settings.get("Rate YoWindow")))
        }

        menuItems.add(MenuItem(HELP_AND_FEEDBACK_ID, R.drawable.ic_ambulance, Settings.get("Problem?")))

        val licenseManager = YoModel.licenseManager
        // Offered only to free users who are not in a trial, and never in store-shot or
        // video-capture builds. One of four tags is picked at random as the label and kept in
        // extraId, so the click analytics can report which wording was shown.
        if (licenseManager.isFree && !licenseManager.isTrial && !BuildFlags.hasStoreShots && !BuildFlags.hasVideoCapture) {
            val tags = arrayOf("No limits!", "Remove limitations", "Remove ads", "Get Full Version")
            val index = RandomUtils.randomIndex(tags)
            val tag = tags[index]
            val item = MenuItem(BUY_UNLIMITED_ID, 2, R.drawable.ic_yowindow_circle_icon, Settings.get(tag))
            item.extraId = tag
            val discountPercent = YoModel.remoteConfig.discountPercent
            // In sale mode with billing available, the label becomes the discount text; for
            // example, discountPercent 30 formats "Sale! {0}% off" with "30". The row's colours
            // change to green with white text.
            if (licenseManager.isSaleMode && AppSession.getInstance().getBillingService().isAvailable()) {
                item.label = Settings.formatGts("Sale! {0}% off", "" + discountPercent)
                item.backgroundColor = 0xff2fa900
                item.textColor = 0xffffffff
                item.isEnabled = true
            }
            menuItems.add(item)
        }
        val notificationText: String? = flags.getString("overflow_notification_text")
        // Skipped when the remote text is null or empty. The row counts as an ad unless
        // overflow_notification_not_ad is set, and ad rows appear only for free users; ad rows
        // pass 2 to MenuItem, others 0.
        if (notificationText != null && "" != notificationText) {
            val isAd = !flags.getBoolean("overflow_notification_not_ad")
            if (!isAd || licenseManager.isFree) {
                menuItems.add(MenuItem(OVERFLOW_NOTIFICATION_ID, if (isAd) 2 else 0, R.drawable.ic_yowindow_24, Settings.get(notificationText)))
            }
        }
    }


    /**
     * Each id is checked in its own if, and hidePopup at the end closes the popup. The Rate branch
     * without five_star_trick returns before reaching hidePopup.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val flags = AppSession.getInstance().getRemoteConfig()
        val menuItem = menuItems[position]
        // separators are not clickable
        if (menuItem.type == 1) {
            return@OnItemClickListener
        }
        val licenseManager = YoModel.licenseManager
        val id = menuItem.id
        val win = fragment.win

        if (id == ID_RADAR) {
            // Unlimited, trial and pro users open the radar directly. Everyone else goes through
            // TrialDialog, with the days-left count and the expiry computed below.
            if (licenseManager.isUnlimited || licenseManager.isTrial || BuildFlags.isProBuild) {
                fragment.openRadar()
            } else {
                val nowMs = DateUtils.currentTimeMillis()
                var lastUseTimeMs = GeneralOptions.radarLastUseTimestamp
                if (BuildFlags.isTestBuild) {
                    // Test builds force zero days left here and a zero last-use time below, so
                    // valid comes out false and the dialog is always marked expired.
                    GeneralOptions.radarTrialDaysLeft = 0
                }
                var daysLeft = GeneralOptions.radarTrialDaysLeft
                // Takes off one day per tap when a last use is recorded and it falls on a
                // different day from now; the result is saved back. Example: 3 days left and a
                // last use yesterday gives 2.
                if (daysLeft != 0 && DateUtils.daysBetween(lastUseTimeMs, nowMs) != 0L && lastUseTimeMs != 0L) {
                    daysLeft--
                    GeneralOptions.radarTrialDaysLeft = daysLeft
                }
                val expired = TrialDialog(fragment, Settings.get("Radar") + "/" + Settings.get("Map"), Settings.get("See where rain and clouds are moving."), 3)
                expired.setImageResource(R.drawable.radar_preview)
                expired.setImageUrl("http://app.example/img/forever/radar_preview", "ru")
                expired.setCancelable(false)
                expired.setDaysLeft(daysLeft)
                // A negative count is reported to the error log with its value, and the dialog
                // still opens.
                if (daysLeft < 0) {
                    ErrorLog.setParam("daysLeft", daysLeft)
                    ErrorLog.logException(Exception("daysLeft < 0"))
                }
                if (BuildFlags.isTestBuild) {
                    lastUseTimeMs = 0L
                }
                var valid = if (BuildFlags.isTestBuild) false else daysLeft > 0
                // without days left, the trial stays open for 30 minutes after the last use
                if (!valid) {
                    // Example: a last use 10 minutes ago is 600,000 ms, which is within 1,800,000
                    // ms, so the dialog is not marked expired.
                    valid = !DateUtils.isNaN(lastUseTimeMs) && nowMs - lastUseTimeMs <= 1.8E6
                }
                if (!valid) {
                    expired.markExpired()
                }
                // The last-use time is recorded only when the dialog's open callback runs, and
                // then the radar opens.
                expired.open {
                    GeneralOptions.radarLastUseTimestamp = nowMs
                    fragment.openRadar()
                }
            }
        }

        if (id == ID_STORE_SHOTS) {
            val storeShots = win.getStoreShotsController()
            storeShots.start()
        }

        if (id == ID_VIDEO_CAPTURE) {
            val task = threadController
            // Capture starts on the window's thread controller. When detached, threadController is
            // null and nothing is posted.
            task?.post {
                val captureController = win.getVideoCaptureController()
                captureController.start()
            }
        }

        if (id == ID_WEATHER) {
            fragment.openWeatherSettings()
        }

        if (id == ID_LANDSCAPE) {
            val params = HashMap<String, String>()
            params["name"] = "menu_open_landscape"
            Analytics.logEvent(CATEGORY_ACTION, params)
            fragment.landscapeOrganizerController.open()
        }

        if (id == ID_LOCATIONS) {
            fragment.openLocationSearch()
        }

        if (id == ID_CHAT) {
            openChat()
        }

        if (id == ID_SETTINGS) {
            fragment.openOptionsActivity()
        }

        if (id == ID_SHARE) {
            shareApp()
        }

        if (id == ID_UPDATE) {
            updateWeather()
        }

        if (id == ID_MAKE_LIVE_WALLPAPER) {
            val params = HashMap<String, String>()
            params["name"] = "menu_open_wallpaper"
            Analytics.logEvent(CATEGORY_ACTION, params)
            fragment.openLiveWallpaper()
        }

        if (id == ID_RATE) {
            val params = HashMap<String, String>()
            params["name"] = "menu_rate"
            Analytics.logEvent(CATEGORY_ACTION, params)
            // The click time is saved here; buildItems reads it through isRateClickedExpired to
            // decide whether to keep showing this row.
            GeneralOptions.rateClickedGmt = DateUtils.currentTimeMillis()
            if (!flags.getBoolean("five_star_trick")) {
                fragment.checkInAppReview()
                return@OnItemClickListener
            } else {
                // With five_star_trick on, the fragment's five-star dialog is shown instead of the
                // in-app review.
                fragment.fiveStarDialogController.show()
            }
        }

        if (id == HELP_AND_FEEDBACK_ID) {
            fragment.openHelp()
        }
        if (id == OVERFLOW_NOTIFICATION_ID) {
            val link = flags.getString("overflow_notification_url")
            // A null URL does nothing. When no activity can handle the URL, a short "Error" toast
            // is shown instead.
            if (link != null) {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                intent.data = android.net.Uri.parse(link)
                try {
                    activity.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    android.widget.Toast.makeText(activity, Settings.get("Error"), android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }

        if (id == BUY_UNLIMITED_ID) {
            // Sale mode opens the sale screen. Otherwise the click is logged with the tag that was
            // shown, or an empty string, and the buy screen opens.
            if (YoModel.licenseManager.isSaleMode) {
                val activity = fragment.requireActivity()
                Purchases.openSale(activity, false)
            } else {
                val params = HashMap<String, String>()
                params["label"] = menuItem.extraId ?: ""
                Analytics.logEvent("menu_buy_unlimited_click", params)
                val activity = fragment.requireActivity()
                Purchases.openBuyScreen(activity, 0)
            }
        }

        if (id == ID_TEST) {
            fragment.testController.runTest()
        }
        if (id == ID_DEBUG) {
            debugMenuController.show()
        }

        hidePopup()
    }

    private val weatherListener = EventListener<Event> { onWeatherChanged() }

    /**
     * Also reached from the popup's dismiss listener, so a dismiss started here enters it a second
     * time, and applyImmersiveState can run twice for one close.
     */
    private fun hidePopup() {
        popupWindow?.dismiss()
        popupWindow = null
        fragment.applyImmersiveState()
    }

    private fun shareApp() {
        val params = HashMap<String, String>()
        params["name"] = "menu_share"
        Analytics.logEvent(CATEGORY_ACTION, params)
        fragment.openShare()
    }

    private fun updateWeather() {
        Log.info("OverflowMenuController.onUpdateWeather()")
        val params = HashMap<String, String>()
        params["name"] = "menu_update_weather"
        Analytics.logEvent(CATEGORY_ACTION, params)
        fragment.win.reloadWeather()
    }

    private fun openChat() {
        // Reads the city mapping at tap time. An unmapped city is logged as an
        // IllegalStateException and no URL is opened.
        val url = chatUrl
        if (url == null) {
            ErrorLog.logException(IllegalStateException("chat url is null"))
            return
        }
        IntentUtils.openUrl(url)
    }

    /**
     * Must run before the menu can be used, because it creates the lateinit controllers and routes
     * the window's menu callback to open.
     */
    fun attach() {
        val win = fragment.win
        debugMenuController = DebugMenu(win)
        surpriseMenuController = SurpriseMenuController(this)
        win.mainMenu.openCallback = { open() }
        val task = win.getThreadController()
        // Weather work runs on the window's thread controller. It reads threadController when it
        // runs, which is set just below after posting.
        task.post {
            if (threadController?.isDisposed() == false) {
                onWeatherChanged()
                weatherListening = true
                win.getModel().getMomentModel().onChange.add(weatherListener)
            }
        }
        threadController = task
    }

    fun detach() {
        // Cleared first, so weather work that is already posted, and any later onWeatherChanged
        // call, exits without touching the model.
        threadController = null
        fragment.win.mainMenu.openCallback = {}
        fragment.getMainActivity().onConfigurationChange.remove(configListener)
        if (weatherListening) {
            weatherListening = false
            fragment.win.getModel().getMomentModel().onChange.remove(weatherListener)
        }
    }

    private fun onWeatherChanged() {
        // Returns when detached or when the window's thread controller has been disposed.
        val task = threadController ?: return
        if (task.isDisposed()) return
        val clouds = fragment.win.getModel().getMomentModel().weather.sky.clouds.value
        val isCloudy = clouds == "partlyCloudy" || clouds == "fair" || clouds == "mostlyCloudy"
        // The cloud state is computed on the thread that called this and assigned on the main
        // thread.
        Threads.getMainThread().post { this@OverflowMenuController.isCloudy = isCloudy }
    }

    override fun onClick(v: View) {
        val id = v.id
        // Each header button closes the popup before it acts; any other view id is ignored.
        when (id) {
            R.id.refresh -> {
                hidePopup()
                updateWeather()
            }
            R.id.alarm -> {
                hidePopup()
                openAlarm()
            }
            R.id.surprise -> {
                hidePopup()
                surpriseMenuController.showMenu()
            }
        }
    }

    fun openAlarm() {
        Log.info("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.start(activity)
    }

    fun open() {
        Log.info("OverflowMenuController.open()")
        // A second open while a popup is showing only logs a warning; the existing popup stays as
        // it is.
        if (popupWindow != null) {
            Log.warning("Popup menu is already open")
            return
        }
        // Items are rebuilt on every open, so changes to license, flags or orientation show up the
        // next time the menu opens.
        buildItems()

        AppContextProvider.getInstance().getUiFeedback().play()

        val layoutInflater = fragment.layoutInflater
        val view = layoutInflater.inflate(R.layout.overflow_menu_layout, null)

        val updateButton = view.findViewById<View>(R.id.refresh)
        updateButton.setOnClickListener(this)

        val alarmButton = view.findViewById<View>(R.id.alarm)
        alarmButton.setOnClickListener(this)

        val surpriseButton = view.findViewById<View>(R.id.surprise)
        surpriseButton.setOnClickListener(this)

        val listView = view.findViewById<ListView>(R.id.overflow_menu_list)
        val adapter = OverflowMenuAdapter(activity, menuItems)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener

        var width = fragment.requireActivity().let { measureMaxWidth(it, adapter) }
        // Adds 5% to the widest row; for example, 300 px becomes 315 px.
        width = (width * 1.05f).toInt()

        val layoutParams = listView.layoutParams
        layoutParams.width = width

        val popupWindow = PopupWindow(fragment.activity)
        popupWindow.contentView = view

        // The fixed 500×500 size gives way to the wrap_content layout mode set below, which sizes
        // the window to its content.
        popupWindow.width = 500
        popupWindow.height = 500
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true
        PopupUtils.setElevation(popupWindow, 8f)

        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        popupWindow.setOnDismissListener { hidePopup() }
        val layout = fragment.requireActivity().findViewById<View>(R.id.main_content)
        // A 4 dp margin scaled by the stage's DPI scale; for example, a scale of 2.5 gives 10 px
        // from the top and side edges.
        val margin = 4 * fragment.win.getGlView().getStage().uiManager.getDpiScale()
        popupWindow.animationStyle = R.style.PopupAnimation
        try {
            // The popup is anchored top-right, or top-left in right-to-left layouts. If showing it
            // fails, the error is logged and the popup is not kept, so a later open tries again.
            popupWindow.showAtLocation(layout, Gravity.TOP or if (Settings.isRtl) Gravity.LEFT else Gravity.RIGHT, margin.toInt(), margin.toInt())
        } catch (e: Exception) {
            Log.error(e)
            return
        }
        // Kept only after showing succeeds, which lets the next open's already-open check and
        // hidePopup work with it.
        this.popupWindow = popupWindow
        UiMonitor.instance.onOverflowMenuOpened()
    }

    companion object {
        /**
         * Click dispatch compares each row's id with these constants. Test and Debug use 101 and
         * 102, outside the range of the other ids.
         */
        private const val ID_SETTINGS = 1
        private const val ID_SHARE = 2
        private const val ID_UPDATE = 4
        private const val ID_MAKE_LIVE_WALLPAPER = 5
        private const val ID_RATE = 10
        private const val HELP_AND_FEEDBACK_ID = 11
        private const val ID_RADAR = 12
        private const val ID_STORE_SHOTS = 14
        private const val ID_VIDEO_CAPTURE = 15
        private const val OVERFLOW_NOTIFICATION_ID = 16
        private const val ID_LANDSCAPE = 17
        private const val BUY_UNLIMITED_ID = 18
        private const val ID_WEATHER = 20
        private const val ID_LOCATIONS = 21
        private const val ID_CHAT = 22
        private const val ID_TEST = 101
        private const val ID_DEBUG = 102

        /**
         * Measures each row with unspecified constraints, reusing the previous row view as
         * convertView, and returns the largest measured width; an empty adapter gives 0.
         */
        fun measureMaxWidth(context: Context, adapter: Adapter): Int {
            val layout = FrameLayout(context)
            var maxWidth = 0
            var view: View? = null

            for (i in 0 until adapter.count) {
                view = adapter.getView(i, view, layout)
                view.measure(0, 0)
                if (view.measuredWidth > maxWidth) maxWidth = view.measuredWidth
            }
            return maxWidth
        }
    }

}
