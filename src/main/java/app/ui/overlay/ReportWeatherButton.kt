/*
 * Provides an icon-only button that runs the window's report-weather action. Visibility is decided
 * in two stages. updateReportState caches reportVisible from the window mode, a user option,
 * whether the home location is selected, and two build flags. It then posts updateVisibility,
 * which adds the day-index and gallery-swipe conditions. Listeners for location-manager and
 * options changes are attached on the main thread after the button joins a stage, and removed
 * after it leaves. refreshVisibility re-runs only the second stage, using the cached value.
 */
package app.ui.overlay

import core.Analytics
import core.BuildFlags
import core.Clock
import device.DeviceInfo
import platform.AppContextProvider
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import session.AppSession
import app.AppWindow
import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.UserWeatherOptions

class ReportWeatherButton(
    val win: AppWindow,
) : Button() {
    /**
     * Result of the first visibility stage, reused by updateVisibility so that refreshVisibility
     * does not recompute the location and option checks.
     */
    private var reportVisible: Boolean = false
    val dataChangeListener = EventListener<Event> {
        updateReportState()
    }
    private val optionsChangeListener = EventListener<Event> {
        updateReportState()
    }

    init {
        setInteractive(true)
        isIconOnly = true
        setIcon(
            GlCore
                .getInstance()
                .uiAtlas
                .getTexture("report_weather"),
        )
        hudReadConflict = win
            .getUi()
            .getHomeScreen()
            .hudReadConflict
    }

    fun refreshVisibility() {
        updateVisibility()
    }

    private fun updateReportState() {
        // The home check compares the selected location id with the literal "#home".
        val isHomeLocation = AppSession
            .getInstance()
            .getModel()
            .getLocationManager()
            .selectedId == "#home"

        // Window modes 2 and 3 hide the button regardless of the other conditions.
        val allowForLocationMode = win.getMode() != 3 && win.getMode() != 2
        reportVisible = allowForLocationMode && UserWeatherOptions.isReportButtonVisibleForButton() && isHomeLocation && !BuildFlags.hideReportButton && !BuildFlags.hideOverlays

        // The final visibility update is posted to the button's thread controller; the posted task
        // checks isDisposed because the button may be disposed before it runs.
        threadController.post {
            if (isDisposed) return@post

            updateVisibility()
        }
    }

    private fun updateVisibility() {
        val homeScreen = win.getUi().getHomeScreen()
        val isGalleryVisible = homeScreen.getContent().swipeController.getState() == 1
        // The button is shown only when the cached state allows it, the screen is on day index 0,
        // and the swipe controller is not in state 1.
        isVisible = reportVisible && homeScreen.getDayIndex() == 0 && !isGalleryVisible
    }

    override fun doInit() {
        val stage = checkNotNull(stage)
        val scale = stage.uiManager.getScale()
        val isLargeScreen = DeviceInfo.isLargeScreen()

        // The size is truncated to a whole number before going back to Float, e.g. 26 × 1.3 = 33.8
        // gives 33, while a large screen at scale 1.5 gives 60.
        val size =
            if (isLargeScreen) {
                (40f * scale).toInt().toFloat()
            } else {
                (26f * scale).toInt().toFloat()
            }
        minWidth = size
        minHeight = size
    }

    override fun doStageAdded() {
        super.doStageAdded()

        // Subscription is deferred to the main thread. The initial updateReportState runs in the
        // same task, just before the listeners are added, so the button starts in the correct
        // state.
        AppContextProvider
            .getInstance()
            .getMainThreadController()
            .post {
                if (isDisposed) return@post

                updateReportState()
                AppSession.getInstance().getModel().getLocationManager().onChange.addListener(dataChangeListener)
                YoModel.options.onChange.addListener(optionsChangeListener)
            }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()

        // Removal is also posted; unlike the add path, it does not check isDisposed.
        AppContextProvider
            .getInstance()
            .getMainThreadController()
            .post {
                AppSession.getInstance().getModel().getLocationManager().onChange.removeListener(dataChangeListener)
                YoModel.options.onChange.removeListener(optionsChangeListener)
            }
    }

    /**
     * The action body is posted to the main thread. It logs the analytics event, marks the feature
     * as seen, then invokes the window's report-weather callback.
     */
    override fun doAction() {
        Clock.getMainThreadController().post {
            Analytics.logEvent("ugc_weather_button_action", null)
            GeneralOptions.markFeatureSeen("reportWeatherButton")
            val callback = win.getActions().getReportWeather()
            callback.invoke()
        }
    }
}
