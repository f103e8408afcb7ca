/*
 * A pressable tile in the forecast panel that shows one day: a title label and a row holding a
 * weather icon, a temperature label and, on non-today tiles, a lock stub shown while limited.
 * doInit builds the children once a stage exists. Later changes (location deltas, requestUpdate,
 * becoming listened) only set layoutDirty and invalidate, and the next doLayout calls
 * refreshContent, which fills either today's labels or the forecast for this tile's moment.
 * Location and motion listeners stay registered only while the tile has a parent and is visible. A
 * release that still hits the tile moves the panel's moment to this day and reports focus to the
 * panel.
 */
package app.dayview

import date.DateFormatter
import device.DeviceInfo as DeviceType
import forecasticon.ForecastIcon
import layout.AnchorConstraint
import layout.HackContentLayout
import layout.TextStyle
import locale.Settings
import locale.TimeLocale
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button as RsButton
import rs.lib.mp.gl.ui.UiControl as RsControl
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.SpriteFactory
import rs.lib.mp.pixi.Stage
import rs.lib.mp.time.Moment
import rs.lib.mp.ui.LayoutContainer as RsFlowContainer
import text.FontManager
import text.TextFieldFactory as TextLabelFactory
import text.TextLabel
import time.DateUtils
import units.Units
import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.weather.ForecastWeather
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherInterval
import yo.lib.mp.model.yodata.YoNumber

/**
 * The content container is laid out by the TextStyle from buildStyle, which doInit later casts
 * back to set the panel's column count.
 */
class DayTile(private var panel: ForecastPanel) : RsButton(RsFlowContainer(buildStyle())) {
    val moment: Moment = Moment()
    private var limited: Boolean = false
    /**
     * Both font styles are lateinit and read in doInit, so the owner must assign them before the
     * tile is initialised on a stage.
     */
    lateinit var mediumFontStyle: AnchorConstraint
    lateinit var smallFontStyle: AnchorConstraint
    /**
     * Casts every event to a DeltaEvent carrying a LocationDelta; only full changes or weather
     * changes mark the content for a refresh.
     */
    private val locationListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            var delta: LocationDelta = (event as DeltaEvent).delta as LocationDelta

            if (delta.all || delta.weather != null) {
                layoutDirty = true
                invalidateAll()
            }
        }
    }
    /**
     * Marks every motion event consumed, even when the panel is not interactive, then routes down,
     * move and up events to the touch handlers.
     */
    private val touchListener: EventListener<RsMotionEvent> = object : EventListener<RsMotionEvent> {
        override fun onEvent(event: RsMotionEvent?) {
            val motionEvent = event as RsMotionEvent
            motionEvent.consumed = true

            if (!panel.isInteractive()) {
                return
            }

            if (motionEvent.isDown()) {
                onTouchBegan(motionEvent)
                return
            }

            if (motionEvent.isMove()) {
                onTouchMove(motionEvent)
                return
            }

            if (motionEvent.isUp()) {
                onTouchEnd(motionEvent)
                return
            }
        }
    }
    /**
     * Reused by temperatureAt on each call, so it holds whatever value was last interpolated.
     */
    private val temperatureNumber: YoNumber = YoNumber()
    private val stageListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            updateColor()
        }
    }
    lateinit var titleLabel: TextLabel
        private set
    lateinit var temperatureLabel: TextLabel
        private set
    private lateinit var weatherIcon: ForecastIcon
    private lateinit var limitedWeatherStub: DisplayObject
    private lateinit var selectionUnderline: Quad
    private var pressPoint: Point? = null
    private var overrideSkin: DisplayObject? = null
    private var pressedSkin: Container? = null
    private var today: Boolean = false
    private var highlighted: Boolean = false
    private var blocked: Boolean = false
    private lateinit var hackContentLayout: HackContentLayout
    /**
     * Records whether the location and motion listeners are registered, so syncListening adds or
     * removes them only once and doDispose knows whether the location listener needs removing.
     */
    private var listenerAttached: Boolean = false
    private var currentWeather: MomentWeather? = null
    private var underlineHidden: Boolean = false
    /**
     * Content refresh is deferred to doLayout; this flag is set by doInit, location changes,
     * requestUpdate and syncListening when listening starts.
     */
    private var layoutDirty: Boolean = false

    init {
        name = "dayTile"
        setInteractive(true)
        buttonMode = true
    }

    /**
     * The icon is hidden when the tile is limited or updateForecast found no interval; otherwise
     * the row is invalidated so it re-measures around the new icon.
     */
    private fun updateWeatherIcon() {
        if (limited || currentWeather == null) {
            weatherIcon.setVisible(false)
            return
        }

        weatherIcon.setVisible(true)
        weatherIcon.setWeather(checkNotNull(currentWeather), false)
        weatherIcon.setScaleFactor(1f)

        val parent = weatherIcon.parent as RsControl
        parent.invalidate()
    }

    /**
     * The label is hidden whenever temperatureAt returns NaN, that is when limited or without an
     * interval. Example: if the unit system has no degree sign, a formatted "21" is shown as
     * "21°".
     */
    private fun updateTemperatureLabel(forecast: WeatherInterval?) {
        val needsVisibility: Boolean
        var label: String
        val textLabel = temperatureLabel
        val temperature = temperatureAt(forecast)
        val missingTemperature = java.lang.Float.isNaN(temperature)

        needsVisibility = !missingTemperature && !limited
        textLabel.setVisible(needsVisibility)
        if (!needsVisibility) {
            return
        }

        label = Units.formatValue("temperature", temperature, false)

        if (!Units.getUnitSystem().hasDegreeSign()) {
            label += "°"
        }

        textLabel.setText(label)

        (textLabel.parent as RsControl).invalidate()
    }

    /**
     * On the today tile the title shows the translated "Today" and the temperature label is reused
     * for the date, with the weather icon hidden.
     */
    private fun updateTodayLabels() {
        val stage: Stage = this.requireStage()
        val uiManager: UiManager = stage.getUiManager()
        val uiDpScale = uiManager.getDpScale()
        titleLabel.setText(Settings.translate("Today"))

        val localDay: Long = this.moment.getLocalDay()
        val month: Int = DateUtils.getMonth(localDay)
        // getDayOfWeek is shifted down by one to index the weekday names, while getMonth indexes
        // the short month names unchanged.
        val weekdayName = TimeLocale.getWeekdayNames().get(DateUtils.getDayOfWeek(localDay) - 1)
        val dayOfMonth = "" + DateUtils.getDayOfMonth(localDay)
        if (TimeLocale.getShortMonthNames().isEmpty()) {
            throw RuntimeException("TimeLocale.getShortMonthNames is 0, locale=" + Settings.getLocale())
        }
        val monthName = TimeLocale.getShortMonthNames().get(month)
        val locale = Settings.getLanguage(checkNotNull(Settings.getLocale()))
        var title: String = DateFormatter.format(weekdayName, monthName, dayOfMonth, locale)
        // For "fa" and "ar" the formatted title is replaced by weekday and day number only, for
        // example the weekday name followed by " 5".
        if ("fa" == locale || "ar" == locale) {
            title = weekdayName + " " + dayOfMonth
        }

        // Gap of 2.5 dp; with dpScale 2 this is 5.
        hackContentLayout.setGap((2.5f * uiDpScale).toFloat())
        temperatureLabel.setX(0.0f)
        temperatureLabel.setText(title)
        weatherIcon.setVisible(false)

        val parent = temperatureLabel.parent as RsControl
        parent.invalidate()

        val hackLayout = checkNotNull(this.getContent())
        hackLayout.invalidate()
    }

    /**
     * Listens only while the tile has a parent and is visible. Returning when nothing changed
     * keeps repeated calls from doStageAdded, doStageRemoved and setVisible from registering
     * listeners twice. Starting to listen also marks the content dirty, so it is rebuilt from the
     * location's current state.
     */
    private fun syncListening() {
        val shouldListen = this.parent != null && isVisible()
        if (listenerAttached == shouldListen) {
            return
        }

        listenerAttached = shouldListen
        if (shouldListen) {
            panel.location.onChange.add(locationListener)
            attachMotionListener()
            layoutDirty = true
            invalidateAll()
            return
        }

        panel.location.onChange.remove(locationListener)
        detachMotionListener()
    }

    private fun selectDay() {
        // The today tile moves the panel's moment to the current time, not to the start of a day;
        // other tiles set only the local day. Both apply the moment before the panel is told which
        // tile gained focus.
        if (this.today) {
            this.panel.moment.setNow()
            this.panel.moment.apply()
        } else {
            this.panel.moment.setLocalDay(this.moment.getLocalDay())
            this.panel.moment.apply()
        }

        this.panel.onTileFocused(this)
    }

    /**
     * Builds the "lock" sprite from the UI atlas, darkened through a colour transform at
     * brightness 0.2.
     */
    private fun createLimitedStub(): DisplayObject {
        val lock: DisplayObject = Sprite(
            GlCore.getInstance().getUiAtlas().getTexture("lock"))

        val stage: Stage = requireStage()
        val tint = stage.createColorTransform()

        ColorTransformUtil.setBrightness(tint, 0.2f)

        lock.setColorTransform(tint)

        return lock
    }

    /**
     * Returns NaN when limited or without an interval. Otherwise it moves from this interval's
     * temperature toward the next interval's, by how far the moment lies into the interval: start
     * 0, end 3600000 and moment 900000 give progress 0.25.
     */
    private fun temperatureAt(forecast: WeatherInterval?): Float {
        if (limited) {
            return Float.NaN
        }

        if (forecast == null) {
            return Float.NaN
        }

        val temperature: YoNumber = this.temperatureNumber
        temperature.setNumber(forecast.getWeather().temperature)
        val next = forecast.next
        if (next != null) {
            val progress = ((moment.getGmt() - forecast.getStart()).toFloat()
                    / (forecast.getEnd() - forecast.getStart()).toFloat())
            temperature.interpolate(next.getWeather().temperature, progress)
        }

        return temperature.getValue()
    }

    private fun formatDate(value: Long): String {
        val locale = Settings.getLanguage(checkNotNull(Settings.getLocale()))
        return TimeLocale.formatShortDate(value, locale)
    }

    private fun onTouchBegan(event: RsMotionEvent) {
        this.pressPoint = Point(event.getX(), event.getY())
        this.setPressed(true)
    }

    private fun onTouchMove(event: RsMotionEvent) {
    }

    /**
     * Releases without an earlier press are ignored. Press state is cleared and the panel updates
     * tile visibility before the hit test, so a release outside the tile still resets it; events
     * reporting button 3 never select.
     */
    private fun onTouchEnd(event: RsMotionEvent) {
        if (!isPressed()) {
            return
        }

        this.setPressed(false)
        this.panel.updateTileVisibility(this)
        if (!isHit()) {
            return
        }

        if (event.getButton() == 3) {
            return
        }

        this.selectDay()
    }

    /**
     * Skipped without a stage, since it runs both from layout and from the style-change listener.
     */
    private fun updateColor() {
        if (getStage() == null) {
            return
        }

        val stage: Stage = this.requireStage()
        val uiManager: UiManager = stage.getUiManager()
        val forecastDay: Long = this.moment.getLocalDay()
        val titleLabel: TextLabel = this.titleLabel
        var labelColor: Int = uiManager.getColor("minorColor")
        val backgroundColor: Int = uiManager.getColor("backgroundColor")
        var labelAlpha: Float = uiManager.getFloat("alpha")

        // The weekend branch writes the HSL of the background and then of the label colour into
        // the panel-owned backgroundTint, then overwrites its hue, saturation and lightness, so
        // every weekend tile leaves the same values there; the label takes a fixed colour.
        if (this.panel.location.requireInfo().isWeekend(forecastDay)) {
            ColorUtil.toHsl(backgroundColor, this.panel.backgroundTint)
            ColorUtil.toHsl(labelColor, this.panel.backgroundTint)

            this.panel.backgroundTint.setHue(0.02f)

            labelColor = 0xFEDC8A
            this.panel.backgroundTint.setSaturation(0.6f)
            this.panel.backgroundTint.setLightness(0.90f)
        }

        // Focus overrides both the weekday and the weekend colour, with full alpha.
        if (this.isFocused()) {
            labelColor = this.focusedColor
            labelAlpha = 1.0f
        }

        titleLabel.setColor(labelColor)
        titleLabel.setAlpha(labelAlpha)

        val temperatureLabel: TextLabel = this.temperatureLabel
        var temperatureColor: Int = uiManager.getColor("minorColor")
        var temperatureAlpha: Float = uiManager.getFloat("alpha")

        if (this.isFocused()) {
            temperatureColor = this.focusedColor
            temperatureAlpha = 1.0f
        }

        temperatureLabel.setColor(temperatureColor)
        temperatureLabel.setAlpha(temperatureAlpha)

        this.weatherIcon.setColor(0xFFFFFF)
        this.weatherIcon.setAlpha(uiManager.getFloat("alpha") * 0.9f)
    }

    private fun attachMotionListener() {
        this.getOnMotion().add(this.touchListener)
    }

    private fun detachMotionListener() {
        this.getOnMotion().remove(this.touchListener)
    }

    private fun refreshContent() {
        if (this.today) {
            this.updateTodayLabels()
            return
        }

        this.updateForecast()
    }

    /**
     * currentWeather is reset first, so a moment with no matching interval hides the icon. It must
     * be set before updateWeatherIcon reads it. The content and the stub's row are invalidated
     * last so they re-measure the new texts.
     */
    private fun updateForecast() {
        val forecast: ForecastWeather = this.panel.location.weather.forecast
        this.currentWeather = null
        val interval: WeatherInterval? = forecast.findForecastIntervalForGmt(this.moment.getGmt())
        if (interval != null) {
            this.currentWeather = interval.getWeather()
        }

        val forecastDay: Long = this.moment.getLocalDay()
        val titleLabel: TextLabel = this.titleLabel
        titleLabel.setText(formatDate(forecastDay))
        this.updateTemperatureLabel(interval)
        this.updateWeatherIcon()
        this.limitedWeatherStub.setVisible(limited)

        val hackLayout = checkNotNull(this.getContent())
        hackLayout.invalidate()
        (this.limitedWeatherStub.parent as RsFlowContainer).invalidate()
    }

    /**
     * The location listener is removed only when registered; the motion listener removal is not
     * conditional.
     */
    override fun doDispose() {
        if (this.listenerAttached) {
            this.panel.location.onChange.remove(this.locationListener)
        }

        this.detachMotionListener()
        this.currentWeather = null
    }

    /**
     * Fonts trace as follows. On a small screen the today tile gets a medium title and a small
     * date label, while other tiles get a small title and a medium temperature. On large screens
     * both use medium.
     */
    override fun doInit() {
        val stage: Stage = requireStage()
        val dpScale = stage.getUiManager().getDpScale()
        val styleObject = this.getContent()
        val hackLayout = styleObject as RsFlowContainer
        val style = hackLayout.getLayout() as TextStyle
        style.setColumnCount(this.panel.columns)

        var labelStyle: AnchorConstraint
        if (this.today || DeviceType.current.isLargeScreen()) {
            labelStyle = this.mediumFontStyle
        } else {
            labelStyle = this.smallFontStyle
        }

        val fontManager: FontManager = stage.getFontManager()
        val title: TextLabel = TextLabelFactory.create(fontManager, labelStyle)
        titleLabel = title

        title.name = "title"

        val wrapper = checkNotNull(this.getContent())
        wrapper.addChild(title)

        val contentLayout: HackContentLayout = HackContentLayout()
        this.hackContentLayout = contentLayout
        val row = RsFlowContainer(contentLayout)
        row.name = "hc"
        contentLayout.setGap(0.0f)
        contentLayout.setVerticalGap(0.0f)
        contentLayout.setVerticalAlign(2)
        wrapper.addChild(row)

        val icon: ForecastIcon = ForecastIcon(SpriteFactory(this.panel.weatherIcon).create())
        icon.name = "sky_icon"
        weatherIcon = icon
        row.addChild(icon)

        if (this.today && !DeviceType.current.isLargeScreen()) {
            labelStyle = this.smallFontStyle
        } else {
            labelStyle = this.mediumFontStyle
        }

        val temperature: TextLabel = TextLabelFactory.create(fontManager, labelStyle)
        temperature.name = "temperature"
        temperatureLabel = temperature
        // Shifts the today label's pivot on non-tablets; with dpScale 1.5, floor(-7.5) gives -8.
        if (this.today && !DeviceType.current.isTablet()) {
            temperature.setPivotY(
                Math.floor((-5 * dpScale).toDouble()).toFloat())
        }
        row.addChild(temperature)

        // The underline is a direct child of the tile, not of the content, so doLayout positions
        // it itself.
        val underline: Quad = Quad()
        selectionUnderline = underline
        underline.setColor(0xFFFFFF)
        underline.setAlpha(0.5f)
        underline.setHeight((3 * dpScale).toFloat())
        addChild(underline)

        // The stub exists only for non-today tiles, and updateForecast uses it, so setToday must
        // be called before doInit and not changed afterwards.
        if (!this.today) {
            val limited: DisplayObject = this.createLimitedStub()
            this.limitedWeatherStub = limited
            row.addChild(limited)
        }
        layoutDirty = true
        this.invalidateAll()
    }

    /**
     * layoutDirty is cleared before refreshContent runs. Padding is 4 dp, or 7 dp on a non-tablet
     * in landscape; with dpScale 2 that is 8 or 14. The underline is pinned to the bottom edge at
     * full width before the base layout runs.
     */
    override fun doLayout() {
        if (this.layoutDirty) {
            this.layoutDirty = false
            this.refreshContent()
        }

        val stage: Stage = requireStage()
        val dpScale = stage.getUiManager().getDpScale()
        var padding: Float = (4 * dpScale).toFloat()
        if (!DeviceType.current.isTablet() && !stage.isPortraitOrientation()) {
            padding = (7 * dpScale).toFloat()
        }

        this.hackContentLayout.setPadding(padding)
        val height = getHeight()
        val underline: Quad = this.selectionUnderline
        underline.setY(height - underline.getHeight())
        selectionUnderline.setWidth(getWidth())
        updateColor()
        super.doLayout()
    }

    /**
     * Priority is the focused skin, then, while pressed or with the underline hidden, the cached
     * pressed skin (only for a short forecast) or the override skin, and finally the default skin.
     */
    override fun doPickSkin(): DisplayObject {
        val pressed: Boolean = isPressed()
        val selected: Boolean = underlineHidden
        val focusedSkin = getFocusedSkin()

        if (isFocused() && focusedSkin != null) {
            return focusedSkin
        }

        val cachedPressedSkin = pressedSkin
        val skinOverride = overrideSkin
        if (pressed || selected) {
            if (cachedPressedSkin != null && panel.shortForecast) {
                return cachedPressedSkin
            }

            if (skinOverride != null) {
                return skinOverride
            }
        }

        return checkNotNull(this.getDefaultSkin())
    }

    override fun doStageAdded() {
        super.doStageAdded()
        this.syncListening()
        val stage: Stage = this.requireStage()
        stage.getUiManager().getOnStyleChange().add(stageListener)
    }

    /**
     * The style listener is removed before the base call, while requireStage can still reach the
     * stage.
     */
    override fun doStageRemoved() {
        val stage: Stage = this.requireStage()
        stage.getUiManager().getOnStyleChange().remove(stageListener)
        syncListening()
        super.doStageRemoved()
    }

    /**
     * Clearing the press after a drag makes the following release return early in onTouchEnd, so a
     * drag never selects the day.
     */
    override fun dragged() {
        super.dragged()
        this.setPressed(false)
    }

    /**
     * setLimited and setToday do not invalidate; their effect shows after this call or another
     * dirty layout.
     */
    fun requestUpdate() {
        layoutDirty = true
        this.invalidate()
    }

    public fun setHighlighted(value: Boolean) {
        this.highlighted = value
    }

    fun setBlocked(value: Boolean) {
        blocked = value
    }

    fun setLimited(value: Boolean) {
        limited = value
    }

    /**
     * Besides toggling the underline, this changes which skin doPickSkin returns, hence
     * invalidateAll.
     */
    fun setUnderlineHidden(value: Boolean) {
        if (underlineHidden == value) {
            return
        }

        underlineHidden = value
        selectionUnderline.setVisible(!value)
        this.invalidateAll()
    }

    fun setOverrideSkin(dob: DisplayObject) {
        if (overrideSkin == dob) {
            return
        }

        overrideSkin = dob
        this.invalidateSkin()
    }

    public fun setToday(value: Boolean) {
        this.today = value
    }

    /**
     * Mirrors the focus value into the panel's focusRequested.
     */
    override fun setFocused(value: Boolean) {
        super.setFocused(value)
        this.panel.focusRequested = value
    }

    /**
     * Same-value calls return early; changes re-evaluate whether the listeners should be
     * registered.
     */
    override fun setVisible(value: Boolean) {
        if (super.isVisible() == value) {
            return
        }

        super.setVisible(value)
        this.syncListening()
    }

    override fun isFocused(): Boolean {
        return super.isFocused()
    }

    override fun isVisible(): Boolean {
        return super.isVisible()
    }

    /**
     * Invisible tiles skip validation, so their layout and refresh wait until they are shown.
     */
    override fun validate() {
        if (!isVisible()) {
            return
        }

        super.validate()
    }

    companion object {
        private fun buildStyle(): TextStyle {
            val style: TextStyle = TextStyle()
            style.setAlign(5)
            style.setVerticalAlign(2)
            return style
        }
    }
}
