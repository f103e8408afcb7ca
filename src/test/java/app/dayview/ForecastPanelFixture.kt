package app.dayview

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.gl.core.YoStage
import time.DateUtils
import yo.gl.AndroidYoTheme
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherInterval

const val HOUR = 3600_000L
const val DAY = 24 * HOUR

/**
 * A forecast strip on a themed stage, its moment in the place's time zone as the menu sets it,
 * for a place whose local time now is [localHour] o'clock, with a forecast of [forecastDays] days
 * from the start of today.
 */
class ForecastPanelFixture(localHour: Float, forecastDays: Int, width: Float = 1000f, stageHeight: Float = 600f) {
    val stage = YoStage(UiManager(1f)).apply {
        setSize(width, stageHeight)
        uiManager.setTheme(AndroidYoTheme(uiManager))
    }
    val location = Location()
    val panel: ForecastPanel
    val timeZone: Float

    init {
        // Hours past GMT midnight now, e.g. 15.5 at 15:30 GMT.
        val gmtHour = (DateUtils.currentTimeMillis() % DAY) / HOUR.toFloat()
        // E.g. localHour 10 at 15.5 GMT gives a zone of -5.5 hours.
        timeZone = localHour - gmtHour
        LocationInfoCollection.put(LocationInfo("test").apply { this.timeZone = this@ForecastPanelFixture.timeZone })
        location.mainId = "test"
        forecast(forecastDays)
        panel = ForecastPanel(location)
        // The moment takes the same zone, so its day matches the forecast's today.
        panel.moment.setTimeZone(timeZone)
        panel.moment.apply()
        panel.width = width
        stage.addChild(panel)
        stage.validate()
    }

    val todayStart get() = location.weather.forecast.createTodayDate()

    /** Six-hour intervals from the start of today, 10 degrees on day 0 rising a degree a day. */
    fun forecast(days: Int, sky: (Int) -> String = { "overcast" }) {
        // Today's local start turned to GMT, so the intervals line up with the place's midnight.
        val startGmt = DateUtils.localToGmt(location.weather.forecast.createTodayDate(), timeZone)
        location.weather.forecast.forecastIntervals = (0 until days * 4).map { i ->
            val weather = MomentWeather().apply {
                // Integer division gives four intervals per day, so day 2 is 12 degrees.
                temperature = 10f + i / 4
                val s = sky(i / 4)
                // Only "rain" goes to precipitation; any other name is taken as clouds.
                if (s == "rain") this.sky.precipitation.mode = s else this.sky.clouds.value = s
            }
            WeatherInterval(startGmt + i * 6 * HOUR, startGmt + (i + 1) * 6 * HOUR, weather)
        }
    }

    fun locationChanged() {
        location.onChange.dispatch(DeltaEvent("change", LocationDelta().apply { all = true }))
        stage.validate()
    }

    /**
     * Casts every child; a child that is not a DayTile throws.
     */
    val tiles get() = panel.tileContainer().children.map { it as DayTile }

    fun motion(action: Int, x: Float, y: Float = 30f) {
        stage.dispatchMotion(RsMotionEvent(action, x, y))
        stage.validate()
    }

    fun tap(x: Float) {
        motion(RsMotionEvent.ACTION_DOWN, x)
        motion(RsMotionEvent.ACTION_UP, x)
    }
}

/** The first object of the tree with the name. */
fun DisplayObject.find(name: String): DisplayObject? =
    if (this.name == name) this else (this as? Container)?.children?.firstNotNullOfOrNull { it.find(name) }

/** The strip's tiles, as its content holds them. */
fun ForecastPanel.tileContainer() = find("tileContainer") as Container
