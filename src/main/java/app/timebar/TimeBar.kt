/*
 * Draws a horizontal time strip for a location's moment and lets the user change that moment by
 * dragging, tapping or pressing the left and right keys. Touch events go through motionListener to
 * onTouchBegan, onTouchDrag and onTouchEnd, which turn x offsets into times using xToTime and the
 * hour width captured at the press, then either set moment.localTimeMs or go live, and apply the
 * moment. doLayout stacks the weather layer, bottom bar and date header, sizes the today and
 * tomorrow skins, and places the day picker with timeToX. Listeners are attached in doStageAdded
 * and detached in doStageRemoved, so positionDayPicker, updateColor and createLockButton need the
 * stage. On a day other than today, 24 hours span the width between the side paddings; on today
 * the strip starts at the live time, optionally followed by tomorrow.
 */
package app.timebar

import android.view.KeyEvent
import core.BuildFlags
import core.Log
import core.Task
import locale.Settings
import kotlin.math.floor
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.gl.ui.Button as UiButton
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.gl.ui.UiSkin
import rs.lib.mp.pixi.Quad as ColorQuad
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import time.DateChangeMonitor
import time.DateUtils
import time.Timer as MinuteTimer
import yo.lib.mp.gl.core.GlCore as CoreContext
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.moment.MomentModel

class TimeBar(
    val location: Location,
    momentModel: MomentModel
) : UiControl() {

    /**
     * When non-null, doLayout resizes it to the full control size.
     */
    private var backdrop: DisplayObject? = null

    /**
     * Must be assigned before doInit inserts it behind the layers; doLayout sets its width to the
     * area that shows today.
     */
    lateinit var todaySkin : UiSkin

    /**
     * doLayout hides it on each pass, and sizes it to the whole control when tomorrow is shown.
     */
    lateinit var separatorSkin : UiSkin

    /**
     * Shown only while the moment is today and tomorrow is enabled; its left edge is the x where
     * tomorrow begins.
     */
    lateinit var tomorrowSkin : UiSkin

    /**
     * Created the first time a layout finds the moment locked, then kept and shown or hidden on
     * each later layout.
     */
    private var lockButton: UiButton? = null

    /**
     * Records whether keyListener is currently on stage.onKey, so it is added and removed exactly
     * once per change of focus.
     */
    private var isKeyListening = false

    private var isTomorrowEnabled = false

    /**
     * Lets setFocused skip all work when the value is unchanged.
     */
    private var isFocusedFlag = false

    /**
     * Lower bound for the x where today ends in the late-day mapping; doLayout sets it to 80
     * scaled pixels.
     */
    private var minOffset = 0f

    private var hatching: DisplayObject? = null

    val moment = momentModel.moment
    /**
     * Ticks every 60000 ms while the moment is live; updateTimer starts or stops it.
     */
    private var timer: MinuteTimer

    /**
     * Set to 12 scaled pixels on every layout, before the early return, because timeToX and
     * xToTime read it between layouts.
     */
    private var separatorWidth = 0f

    /**
     * Set by the first pressed move of a gesture; until then, motion events are passed through.
     */
    private var isDragStarted = false

    /**
     * Set when a scroll arrives before any drag; it keeps the gesture from dragging or tapping
     * until the next press.
     */
    private var isScrollBlocked = false

    /**
     * The press point in local coordinates; null means no gesture, so drag and release return
     * early.
     */
    private var touchStartPoint: Point? = null

    private var dragStartTime: Long = 0L

    /**
     * Local now at the press; target times at or before it switch the moment to live instead.
     */
    private var dragMaxTime: Long = 0L

    /**
     * Pixels per hour at the press, used to turn horizontal drag distance into hours.
     */
    private var dragScale = 1f

    private val rootContainer: Container

    private val contentContainer: Container

    private val dateHeader: TimeBarLayer

    private val weatherLayer: WeatherLayer

    private val bottomBar: BottomBar

    private var dayPicker: TimeBarCursor

    private lateinit var dateChangeMonitor: DateChangeMonitor
    private var alphaLevel = -31f
    private var sidePadding = 50f
    private var visibleHours = 15f

    /**
     * -1 disables the lock; otherwise the day distance from now at which layout shows the lock
     * button.
     */
    private var highlightDays = -1

    private var minHourWidth = 8f

    /**
     * Minute timer listener.
     */
    private val timerListener: EventListener<Event> = object : EventListener<Event> {
        // Each tick moves the picker to the advanced live time and invalidates every layer.
        override fun onEvent(e: Event) {
            // Off the stage the picker is placed on the next layout.
            if (stage != null) positionDayPicker()
            invalidateAll()
        }
    }

    private val motionListener: EventListener<RsMotionEvent> = object : EventListener<RsMotionEvent> {
        override fun onEvent(e: RsMotionEvent) {
            // Before a drag starts, events are marked passThrough so other handlers still get
            // them; once dragging, the bar keeps them.
            val isTouchControl = !isDragStarted
            if (isTouchControl) {
                e.passThrough = true
            }
            if (e.isDown()) {
                onTouchBegan(e)
            } else if (e.isMove()) {
                onTouchDrag(e)
            } else if (e.isUp()) {
                onTouchEnd(e)
            }
        }
    }

    /**
     * Updates colors when the UI theme changes.
     */
    private val colorChangeListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            updateColor()
        }
    }

    /**
     * Refreshes the date header and the day picker when the moment changes.
     */
    private val hourUpdateListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            dateHeader.update()
            positionDayPicker()
        }
    }

    private val locationChangeListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            // The event must be a DeltaEvent carrying a LocationDelta; only the flags tested below
            // trigger a full invalidation.
            val delta = (e as DeltaEvent).delta as LocationDelta
            if (delta.all || delta.weather != null || delta.home || delta.switched || delta.info) {
                invalidateAll()
            }
        }
    }

    private val dateChangeListener = object : EventListener<Any> {
        // Runs when DateChangeMonitor reports a new calendar day, so the picker, layers and moment
        // are all recomputed.
        override fun onEvent(value: Any) {
            positionDayPicker()
            dateHeader.invalidate()
            bottomBar.invalidate()
            weatherLayer.invalidate()
            // force update moment time
            moment.update()
            invalidateAll()
        }
    }

    /**
     * Re-syncs the moment when the time zone changes.
     */
    private val timeZoneListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            // Posted to the thread controller, so the refresh runs later as a task instead of
            // inside the time zone event.
            threadController.post(RefreshTask(this@TimeBar))
        }
    }

    private val keyListener: EventListener<Any> = object : EventListener<Any> {
        override fun onEvent(value: Any) {
            val e = value as RsKeyEvent
            val keyCode = e.getKeyCode()
            // Only key-down actions step the time; left and right step back and forward and consume
            // the event.
            if (e.getAction() == RsKeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        stepBackward(e)
                        e.consumed = true
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        stepForward(e)
                        e.consumed = true
                    }
                }
                // Applied on every key-down, including keys other than left and right.
                moment.apply()
            }
        }
    }

    /**
     * Dispatched with null at the end of each touch whose button is not 3.
     */
    private var onSelectionChanged = Signal<Any?>()

    private val momentModel_ = momentModel

    init {
        name = "TimeBar"
        supportsRtl = true
        setInteractive(true)
        setFocusable(true)

        // The timer listener is attached before updateTimer may start the timer.
        timer = MinuteTimer(60000)
        timer.onTick.add(timerListener)
        rootContainer = Container()
        contentContainer = Container()
        rootContainer.addChild(contentContainer)

        dateHeader = TimeBarLayer(this)
        contentContainer.addChild(dateHeader)

        weatherLayer = WeatherLayer(this)
        contentContainer.addChild(weatherLayer)

        bottomBar = BottomBar(this)
        contentContainer.addChild(bottomBar)

        // Added last, so the picker draws above the header, weather layer and bottom bar.
        dayPicker = TimeBarCursor(this)
        contentContainer.addChild(dayPicker)

        addMotionListener()
        updateTimer()
        addChild(rootContainer)
    }

    /**
     * Steps back 30 minutes on the first press and 60 on repeats. If the result is still after
     * local now, it is kept. If the moment is live and this is a first press, the navigation moves
     * left instead. Otherwise the moment goes live. Example: live, repeat 0 goes to navigation; a
     * moment 20 minutes past now goes live.
     */
    private fun stepBackward (e: RsKeyEvent) {
        val now = DateUtils.getLocalNow(moment.timeZone)
        val dt = if (e.getRepeatCount() == 0) 30*60*1000L else 60*60*1000L
        val newTime = moment.localTimeMs - dt
        if (newTime > now) {
            moment.localTimeMs = newTime
        } else if (moment.isLive() && e.getRepeatCount() == 0) {
            val uiManager = requireStage().uiManager
            // Throws when the UI manager has no navigation.
            val dayPanelManager = uiManager.getNavigation()?: throw IllegalStateException("Required value was null.")
            dayPanelManager.moveLeft()
        } else {
            moment.goLive()
        }
    }


    private fun stepForward(e: RsKeyEvent) {
        // No upper bound is applied here.
        val dt = if (e.getRepeatCount() == 0) 30*60*1000L else 60*60*1000L
        moment.localTimeMs += dt
    }

    private fun onTouchDrag(e: RsMotionEvent) {
        val p = Point(e.getX(), e.getY())
        // Converts the event point to local coordinates in place.
        globalToLocal(p, p)
        val s = touchStartPoint ?: return
        val dx = p.x - s.x
        if (!isDragStarted && e.isScroll()) {
            // scroll gesture, block drag
            isScrollBlocked = true
        }
        if (!isDragStarted && !isScrollBlocked) {
            val isTouchPressed = e.isPressed()
            if (isTouchPressed) {
                isDragStarted = true
            }
        }
        if (!isDragStarted) return

        // Example: with a dragScale of 40 px per hour, a dx of 60 gives 1.5 h, that is 5,400,000
        // ms added to dragStartTime.
        val dt = dx / dragScale * AS_HOUR
        val localMs = dragStartTime + dt.toLong()
        Log.debug("dx=${dx}, localMs, hours=${(localMs % ONE_DAY_MS) / AS_HOUR}")
        // Times at or before the press-time now switch the moment to live instead.
        if (localMs > dragMaxTime) {
            moment.localTimeMs = localMs
        } else {
            moment.goLive()
        }
        moment.apply()
    }

    /**
     * Listen to mouse move and mouse down events
     */
    private fun addMotionListener() {
        onMotion.add(motionListener)
    }

    private fun removeMotionListener() {
        onMotion.remove(motionListener)
    }

    /**
     * Places the day picker at the moment's time, centred on the date header
     */
    private fun positionDayPicker() {
        val uiManager = requireStage().uiManager
        val scale = uiManager.getScale()
        dayPicker.setLive(moment.isLive())
        dayPicker.validate()
        val x = timeToX(moment.getEffectiveTimeMs())
        // Floored to a whole pixel before mirroring, so the picker's x follows right-to-left
        // layouts.
        dayPicker.x = floor(x)
        dayPicker.x = mirrorX(dayPicker.x)
        dayPicker.y = floor(dateHeader.y + dateHeader.height / 2).toFloat()
        // Lifted one scaled pixel above the header's vertical centre.
        val deltaY = 1f * scale
        dayPicker.y -= deltaY
    }

    private fun updateTimer() {
        if (moment.isLive()) {
            timer.start()
        } else {
            timer.stop()
        }
    }

    private fun createLockButton(): UiButton {
        val scale = requireStage().uiManager.getScale()
        val b = UiButton()
        b.setEnabled(false)
        b.name = "yo-transparent-button"
        b.getLabel().setText(Settings.translate("Weather forecast is limited"))
        val atlas = CoreContext.getInstance().uiAtlas
        val lock = Sprite(atlas.getTexture("lock"))
        lock.alpha = 0.2f
        b.setIcon(lock)
        b.setIconGap(5 * scale)
        // Icon alignment uses the value 2 as given.
        b.setIconAlign(2)
        return b
    }

    /**
     * Builds five white vertical bands of 2.5 scaled px, each taking two thirds of a fifth of the
     * height, with a one-third gap. Example: height 60 gives bands 8 px tall with 4 px gaps,
     * starting at y 2, 14, 26, 38 and 50. The pivot sits at bottom centre, so setting y to height
     * aligns the bottom edge.
     */
    private fun createHatching(): DisplayObject {
        val container = Container()
        val scale = requireStage().uiManager.getScale()
        val lineWidth = 2.5f * scale
        val h = this.height
        val bandCount = 5
        val bandHeight = (h / bandCount * 2 / 3f).toInt()
        val gapHeight = (h / bandCount * 1 / 3f).toInt()
        var y = gapHeight / 2
        repeat(bandCount) {
            val band = ColorQuad()
            band.width = lineWidth
            band.height = bandHeight.toFloat()
            band.color = 0xFFFFFF
            band.y = y.toFloat()
            y += bandHeight + gapHeight
            container.addChild(band)
        }
        container.pivotX = lineWidth / 2
        container.pivotY = h.toFloat()
        return container
    }


    /**
     * Pixels per hour for the padded width. On other days, 24 hours fill it. On today, the
     * remaining hours fill it while they exceed visibleHours, otherwise visibleHours does.
     * Example: a width of 400 at 06:00 gives 400/18 = 22.2; at 20:00, with 15 visible hours, it
     * gives 400/15 = 26.7.
     */
    private fun computeHourWidth(): Float {
        if (!moment.isToday()) {
            return (width - sidePadding * 2) / 24f
        }

        val now = moment.getLiveTimeMs()
        val start = DateUtils.getHourOfDay(now)
        // While more than visibleHours remain, today's rest is stretched across the bar.
        val visibleHours = if (24f - start > this.visibleHours) 24f - start else this.visibleHours
        return ((width - sidePadding * 2) / visibleHours)
    }

    private fun defaultHourWidth(): Float {
        return (width - sidePadding * 2) / 24f
    }

    /**
     * Resets the gesture flags and captures the press point, now, the time under the finger and
     * the hour width, which the later drag and release use.
     */
    private fun onTouchBegan(e: RsMotionEvent) {
        isDragStarted = false
        isScrollBlocked = false
        val p = Point(e.getX(), e.getY())
        globalToLocal(p, p)
        touchStartPoint = p
        dragMaxTime =  DateUtils.getLocalNow(moment.timeZone)
        dragStartTime = xToTime(p.x)
        dragScale = computeHourWidth()
    }

    private fun onTouchEnd(e: RsMotionEvent) {
        // Flips the tap offset for right-to-left layouts.
        val direction = if (supportsRtl && Settings.isRtl) -1 else 1
        val button = e.getButton()
        // The release still leaves gesture state unchanged for button 3.
        if (button == 3) {
            // button 3 is ignored
        } else {
            val s = touchStartPoint ?: return
            val p = Point(e.getX(), e.getY())
            globalToLocal(p, p)
            if (!isDragStarted && !isScrollBlocked) {
                val clickX = direction * (p.x - s.x)
                // A tap offset becomes a fraction of the padded width spread over a whole day.
                // Example: 100 px on a 400 px width is 0.25 day, 6 h after dragStartTime.
                val dx = clickX / (width - sidePadding * 2)
                val localMs = (dx * ONE_DAY_MS).toLong() + dragStartTime
                if (localMs > dragMaxTime) {
                    // tap ahead of the current time
                    moment.localTimeMs = localMs
                } else {
                    moment.goLive()
                }
                moment.apply()
            }
            // Clears the gesture state so the next press starts fresh.
            isDragStarted = false
            isScrollBlocked = false
            touchStartPoint = null
            onSelectionChanged.dispatch(null)
        }
    }


    /**
     * Width of the area that shows today's hours.
     */
    private fun computeAreaWidth(): Float {
        // Truncated to whole pixels. xToTime divides by it, so today's area shrinks with the hours
        // left once visibleHours exceeds them.
        if (!moment.isToday()) {
            return (width - 2 * sidePadding).toInt().toFloat()
        }
        val now = DateUtils.getLocalNow(moment.timeZone)
        val startTime = DateUtils.getHourOfDay(now)
        return if (startTime < 24f - visibleHours) {
            (width - 2 * sidePadding).toInt().toFloat()
        } else {
            ((width - 2 * sidePadding) * (24f-startTime) / visibleHours).toInt().toFloat()
        }
    }

    private fun updateColor() {
        if (stage == null) {
            // not added yet
            return
        }
        val uiManager = requireStage().uiManager
        val color = uiManager.getColor("minorColor")
        val alpha = uiManager.getFloat("alpha")

        bottomBar.setColor(color)
        bottomBar.setAlpha(alpha)

        weatherLayer.setColor(0xffffff)
        weatherLayer.setAlpha(alpha)

        val day = dateHeader.getDayLabel()
        // When focus is inside the bar, the day label turns white and fully opaque; otherwise it
        // follows the theme colour and alpha.
        day.setColorLight(if (!isFocusPartOfMe()) color else 0xffffff)
        day.setAlpha(if (isFocusPartOfMe()) 1f else alpha)
        hatching?.let {
            it.setColor(color)
            it.setAlpha(alpha)
        }
    }

    private fun updateFocusKeyListener() {
        // Without a stage there is no onKey to attach to; doStageAdded calls this again.
        if (stage == null) return
        val isFocused = isFocusPartOfMe()
        if (isKeyListening == isFocused) return
        isKeyListening = isFocused
        if (isFocused) {
            requireStage().onKey.add(keyListener)
        } else {
            requireStage().onKey.remove(keyListener)
        }
    }

    fun getWeatherLayer(): WeatherLayer = weatherLayer

    /**
     * Maps a time to x. On other days, 24 hours span the padded width: 6 h past the day start on a
     * width of 500 with padding 50 gives 50 + 400 * 0.25 = 150. Early on today, the remaining
     * hours span the padding. Later, each hour is the padded width divided by visibleHours, and
     * today ends at x0, which is at least minOffset. Tomorrow follows after twice the padding plus
     * the separator, at the 24-hour width.
     */
    fun timeToX(time: Long) : Float {

        if (!moment.isToday()) {
            val hours = (time - moment.getDayStartMs()) / AS_HOUR / 24f
            return sidePadding + (width - sidePadding * 2) * hours
        }
        val now = DateUtils.getLocalNow(moment.timeZone)
        val dayStart = DateUtils.getDayStart(now)
        val startTime = DateUtils.getHourOfDay(now)

        val hours = (time - now) / AS_HOUR
        if (startTime < 24f - visibleHours) {

            if (time >= dayStart + ONE_DAY_MS) {
                // tomorrow
                val dayWidth = width + 2 * sidePadding + separatorWidth
                return dayWidth
            }
            return sidePadding + hours / (24f - startTime) * (width - 2 * sidePadding)
        }

        val hourWidth = (width - 2 * sidePadding) / visibleHours
        val todayWidth = hourWidth * (24f - startTime)
        var x0 = sidePadding + todayWidth
        if (x0 < minOffset) {
            x0 = minOffset
        }
        if (time >= dayStart + ONE_DAY_MS && isTomorrowEnabled) {
            // tomorrow
            val x = x0 + 2 * sidePadding + separatorWidth
            // Hours into tomorrow: the hours from now minus today's remaining hours.
            val deltaTime = hours - (24f - startTime)
            val projectedWidth = defaultHourWidth()
            return x + deltaTime * projectedWidth
        }
        // With tomorrow enabled, today starts at x0 minus its width; without it, today is
        // right-aligned to end at the right padding.
        val todayStartX = if (isTomorrowEnabled) x0 - todayWidth else width - sidePadding - todayWidth
        return todayStartX + hours * hourWidth
    }

    fun isTomorrowVisible(): Boolean {
        return isTomorrowEnabled
    }

    fun mirrorX(x: Float): Float {
        // Mirrors only when RTL is supported and the locale is RTL; timeToX results pass through
        // here before drawing.
        return if (supportsRtl && Settings.isRtl) {
            width - x
        } else {
            x
        }
    }

    fun setMinHourWidth(minHourWidth: Float) {
        this.minHourWidth = minHourWidth
    }

    fun setAlphaLevel(level: Int) {
        // Unchanged levels skip the recolour.
        if (this.alphaLevel == level.toFloat()) return
        this.alphaLevel = level.toFloat()
        updateColor()
    }

    fun setHighlightDays(days: Int) {
        if (highlightDays == days) return
        highlightDays = days
        // Invalidating the bar alone is enough, because doLayout recomputes the lock from
        // highlightDays.
        invalidate()
    }

    fun setVisibleHours(hours: Float) {
        if (this.visibleHours == hours) return
        this.visibleHours = hours
        // Changing the hour span moves every time-to-x mapping, so all layers are invalidated.
        invalidateAll()
    }

    fun setSidePadding(x: Float) {
        this.sidePadding = x
    }

    fun setTomorrowEnabled(value: Boolean) {
        if (isTomorrowEnabled == value) return
        isTomorrowEnabled = value
        invalidateAll()
    }

    override fun doDispose() {
        // The picker may already have been disposed elsewhere, so its state is checked first.
        if (!dayPicker.isDisposed) {
            dayPicker.dispose()
        }

        timer.onTick.remove(timerListener)
        timer.stop()
        removeMotionListener()
    }

    /**
     * Each skin is inserted at index 0, ending in the order separator, tomorrow, today, all behind
     * the layers; the lateinit skins must be set by now.
     */
    override fun doInit() {
        super.doInit()
        contentContainer.addChildAt(todaySkin, 0)
        contentContainer.addChildAt(tomorrowSkin, 0)
        contentContainer.addChildAt(separatorSkin, 0)
    }

    override fun doLayout() {
        super.doLayout()

        val uiManager = requireStage().uiManager
        val uiScale = uiManager.getScale()

        separatorWidth = 12f * uiScale

        // Only all-invalid or size-invalid passes reposition content; other passes stop after
        // updating separatorWidth.
        val isValidate = isAllInvalid || isSizeInvalid
        if (!isValidate) {
            return
        }

        backdrop?.let {
            DisplayUtil.setSize(it, width, height)
        }

        minOffset = 80f * uiScale
        val tomorrowLineWidth = 32f * uiScale

        val separatorY = 2f * uiScale

        weatherLayer.width = width
        weatherLayer.validate()
        weatherLayer.x = 0f
        weatherLayer.y = floor(separatorY)

        dateHeader.width = width
        dateHeader.validate()
        dateHeader.x = 0f
        // The date header is pinned to the bottom, and the bottom bar sits above it, overlapping
        // it by separatorY.
        dateHeader.y = floor(height - dateHeader.height)

        bottomBar.width = width
        bottomBar.apply()

        bottomBar.x = 0f
        bottomBar.y = floor(dateHeader.y - bottomBar.height + separatorY)



        val time = moment.getEffectiveTimeMs()
        val now = DateUtils.getLocalNow(moment.timeZone)
        // Locked when highlightDays is set and the day count from DateUtils.getDaysBetween reaches
        // it. Example: with highlightDays 3, a moment 4 days ahead is locked.
        val isLocked = highlightDays !=-1 && DateUtils.getDaysBetween(time, now) >= highlightDays
        var areaWidth = width.toInt()
        separatorSkin.visible = false
        tomorrowSkin.visible = moment.isToday() && isTomorrowEnabled

        if (moment.isToday() && isTomorrowEnabled) {
            var hatching = this.hatching
            if (hatching == null) {
                hatching = createHatching()
                this.hatching = hatching
                contentContainer.addChild(hatching)
            }
            hatching.visible = false
            val dayEnd = DateUtils.getDayStart(now) + ONE_DAY_MS
            // Today's skin stops one separator width short of where tomorrow's area begins.
            areaWidth = (timeToX(dayEnd) - sidePadding - separatorWidth).toInt()
            hatching.x = timeToX(dayEnd) - sidePadding - separatorWidth/2
            hatching.y = height.toFloat()
            separatorSkin.x = 0f
            DisplayUtil.setSize(separatorSkin, width, height)
            // Tomorrow's skin is hidden when its start lies past the right edge.
            tomorrowSkin.visible = timeToX(dayEnd) - sidePadding < width
            tomorrowSkin.x = (timeToX(dayEnd) - sidePadding).toInt().toFloat()
            tomorrowSkin.y = 4f * uiScale
            // The skin extends tomorrowLineWidth past the right edge.
            DisplayUtil.setSize(tomorrowSkin,  width - tomorrowSkin.x + tomorrowLineWidth, height - tomorrowSkin.y)
        } else {
            hatching?.let {
                it.visible = false
            }
        }
        DisplayUtil.setSize(todaySkin, areaWidth.toFloat(), height)
        if (isLocked) {
            val b = this.lockButton ?: createLockButton().also {
                lockButton = it
                addChild(it)
            }
            b.validate()
            b.x = width / 2 - b.width /2
            // Centred vertically between the top of the control and the bottom of the bottom bar.
            b.y = (bottomBar.y + bottomBar.height) /2 - b.height /2
        }
        lockButton?.let {
            it.visible = isLocked
        }

        // Runs last, because it reads the date header's final y.
        positionDayPicker()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val uiManager = requireStage().uiManager
        uiManager.getOnStyleChange().add(colorChangeListener)
        // A fresh monitor is made on each stage add; doStageRemoved disposes it.
        dateChangeMonitor = DateChangeMonitor(moment)
        dateChangeMonitor.onDateChange.add(dateChangeListener)
        moment.onChange.add(hourUpdateListener)
        location.onChange.add(locationChangeListener)
        if (BuildFlags.trackTimeZone) {
            DateUtils.onTimeZoneChange.add(timeZoneListener)
        }
        updateFocusKeyListener()
        updateColor()
    }

    override fun doStageRemoved() {
        // The stage is still present here because super.doStageRemoved runs last.
        requireStage().uiManager.getOnStyleChange().remove(colorChangeListener)
        if (isKeyListening) {
            requireStage().onKey.remove(keyListener)
            isKeyListening = false
        }
        dateChangeMonitor.onDateChange.remove(dateChangeListener)
        dateChangeMonitor.dispose()
        moment.onChange.remove(hourUpdateListener)
        if (BuildFlags.trackTimeZone) {
            DateUtils.onTimeZoneChange.remove(timeZoneListener)
        }
        location.onChange.remove(locationChangeListener)
        super.doStageRemoved()
    }

    /**
     * The child layers are invalidated too, so one call redraws every layer.
     */
    override fun invalidateAll() {
        weatherLayer.invalidateAll()
        bottomBar.invalidateAll()
        dateHeader.invalidateAll()
        super.invalidateAll()
    }

    override fun isFocused(): Boolean = super.isFocused()

    /**
     * Focus is re-read through isFocusPartOfMe rather than from the parameter.
     */
    fun onFocusChanged(isFocused: Boolean) {
        updateFocusKeyListener()
        dateHeader.invalidate()
        updateColor()
    }

    fun getDayPicker(): TimeBarCursor = dayPicker

    fun getVisibleHours() = visibleHours

    fun getMomentModel() = momentModel_

    override fun setFocused(v: Boolean) {
        if (isFocusedFlag == v) return
        isFocusedFlag = v
        super.setFocused(v)
        // The picker, header and key listener all follow the new focus state.
        dayPicker.setFocused(v)
        dateHeader.invalidate()
        updateFocusKeyListener()
    }

    fun getSidePadding(): Float {
        return sidePadding
    }

    fun getBottomBar(): BottomBar {
        return bottomBar
    }

    /**
     * Inverse of timeToX, using computeAreaWidth on other days and early today. Example: on
     * another day, x = 150 with padding 50 and area 400 gives the day start plus 0.25 day. In the
     * late-day mapping, x below x0 is today. x between x0 and tomorrowEndX, the gap of the
     * separator and paddings, returns tomorrow's start. x past tomorrowEndX adds hours at the
     * 24-hour width.
     */
    fun xToTime(x: Float) : Long {
        val now = DateUtils.getLocalNow(moment.timeZone)
        val today = moment.getDayStartMs()
        val areaWidth = computeAreaWidth()

        if (!moment.isToday()) {
            return (today + ONE_DAY_MS * (x - sidePadding) / areaWidth).toLong()
        }


        val startTime = DateUtils.getHourOfDay(now)


        if (startTime < 24f - visibleHours) {
            return (now + (24f - startTime) * (x - sidePadding) / areaWidth * AS_HOUR).toLong()
        }
        val hoursWidth = (width - 2 * sidePadding) / visibleHours
        val todayWidth = (24f - startTime) * hoursWidth

        var x0 = sidePadding + todayWidth
        if (x0 < minOffset) {
            x0 = minOffset
        }
        val todayStartX = if (isTomorrowEnabled) x0 - todayWidth else width - sidePadding - todayWidth

        if (x < x0 || !isTomorrowEnabled) {
            // today
            return (now + AS_HOUR * (x - todayStartX) / hoursWidth).toLong()
        }
        val tomorrowEndX = x0 + sidePadding + separatorWidth + sidePadding
        if (x < tomorrowEndX) {
            return today + ONE_DAY_MS
        }
        val tomorrowHours = (24f + (x - tomorrowEndX) / defaultHourWidth()) * AS_HOUR
        return (today + tomorrowHours).toLong()
    }

    fun getDateHeader(): TimeBarLayer {
        return dateHeader
    }

    /**
     * Re-syncs the moment, then repositions the picker and updates the header, in that order,
     * after a time zone change.
     */
    private class RefreshTask constructor(private val timeBar: TimeBar) : Task {
        override fun run() {
            timeBar.moment.update()
            timeBar.positionDayPicker()
            timeBar.getDateHeader().update()
        }
    }

    companion object {
        /**
         * Milliseconds per hour as a Float, so divisions by it give fractional hours.
         */
        private const val AS_HOUR = 3600000f
        private const val ONE_DAY_MS = 86400000L
    }

}
