/*
 * Draws the time bar's hour labels, its now line and its focus stripe, placing them during layout
 * from the bar's moment, time zone and time-to-x mapping. Listeners on the location, the moment,
 * the time format and a one-minute timer only invalidate the control; the actual placement happens
 * in doLayout. For today, doLayout lays out hour labels; for any other day, it lays out five
 * evenly spaced labels. Labels are pooled by name in labelLayer and counted with labelIndex, so
 * each pass resets the counter, hands labels out through obtainLabel and then hides the leftovers.
 * The stripe arrives later through setStripe, and fontStyle must be assigned before the first
 * label is created.
 */
package app.timebar

import locale.Settings
import kotlin.math.abs
import core.BuildFlags
import core.Log
import device.DeviceInfo
import layout.AnchorConstraint
import text.TextFieldFactory
import text.TextLabel as TextField
import time.DateUtils
import time.MomentWatcher
import time.TimeFormatManager
import time.Timer
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.UiControl
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Quad
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.model.location.LocationDelta

class TimeBarLayer(private val timeBar: TimeBar) : UiControl() {
    private var stripe: Sprite? = null
    /**
     * Set by the minute timer through markLabelsDirty; in doLayout it forces only the now line to
     * be repositioned, not the labels.
     */
    private var dirty = false
    private val minuteListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            markLabelsDirty()
        }
    }

    private val momentListener = object : EventListener<Any> {
        override fun onEvent(e: Any) {
            updateTimerState()
            invalidateAll()
        }
    }
    private val colorListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            updateColor()
        }
    }
    private val nowLine = Quad()
    val labelLayer = Container()
    private val tickLayer = Container()
    lateinit var fontStyle: AnchorConstraint
    private val momentSource = MomentWatcher(timeBar.moment)
    /**
     * Ticks every 60000 ms, but only while the moment is live (see updateTimerState).
     */
    private val minuteTimer = Timer(60000)
    /**
     * Index of the next free pooled label; reset to 0 at the start of each layoutLabels pass.
     */
    private var labelIndex = 0
    private var bandIndex = 0
    /**
     * 1 for left-to-right and -1 for right-to-left; used to center items on an x before mirrorX
     * maps it.
     */
    private var direction = 1

    private val deltaListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            val delta = (value as DeltaEvent).delta as LocationDelta
            // Only a change affecting the whole location triggers a relayout; partial deltas are
            // ignored.
            if (delta.all) {
                invalidateAll()
            }
        }
    }

    private val tickListener = object : EventListener<Any> {
        override fun onEvent(e: Any) {
            // The format change may arrive on another thread, so the invalidation is posted
            // through the thread controller instead of being run directly.
            getThreadController().post(InvalidateAction(this@TimeBarLayer))
        }
    }

    init {
        name = "timeLayer"

        addChild(nowLine)
        addChild(labelLayer)
        addChild(tickLayer)

        timeBar.location.onChange.add(deltaListener)
        momentSource.onChange.add(momentListener)
        if (BuildFlags.isMultithreaded) {
            TimeFormatManager.getOnChange().add(tickListener)
        }
        minuteTimer.onTick.add(minuteListener)
        updateTimerState()
        markLabelsDirty()
    }

    private fun hideUnusedLabels() {
        // Pooled children past the last handed-out index are hidden rather than removed, so later
        // passes can reuse them.
        for (i in labelIndex until labelLayer.children.size) {
            val child = labelLayer.getChildAt(i)
            if (child.isVisible) child.isVisible = false
        }
        for (i in bandIndex until tickLayer.children.size) {
            val child = tickLayer.getChildAt(i)
            if (child.isVisible) child.isVisible = false
        }
    }

    private fun layoutDayLabels() {
        val dateTimeFormat = TimeFormatManager.getFormat()
        val start = timeBar.moment.getLocalDayStart()
        val count = 5
        for (i in 0 until count) {
            // Five labels split the day into quarters: i = 1 gives 86,400,000 / 4 = 21,600,000 ms,
            // which is six hours after the day start.
            var time = start + 3600000L * 24 * i / (count - 1)
            var text = dateTimeFormat.formatTime(time)
            // The last label is moved back one second so it maps inside the current day. Its text
            // was formatted from the next midnight, so in 24-hour format it is replaced with
            // 24:00.
            if (i == count - 1) {
                time -= 1000
                if (dateTimeFormat.is24Hour()) {
                    text = "24:00"
                }
            }
            val x = timeBar.timeToX(time)
            val label = obtainLabel()
            label.setText(text)
            // Centers the label on x in the reading direction, then lets mirrorX map it.
            label.setX(timeBar.mirrorX(x - direction * label.getWidth() / 2))
            label.setY(0f)
        }
    }

    private fun layoutLabels() {
        val isDayLayout = this.timeBar.moment.isToday()
        labelIndex = 0
        bandIndex = 0
        if (isDayLayout) {
            layoutHourLabels()
            if (timeBar.isTomorrowVisible()) layoutTomorrowLabel()
        } else {
            layoutDayLabels()
        }
        hideUnusedLabels()
    }

    private fun layoutHourLabels() {
        val uiManager = this.requireStage().getUiManager()
        val scale = uiManager.getScale()
        val dateTimeFormat = TimeFormatManager.getFormat()
        val now = DateUtils.nowInTimeZone(this.timeBar.moment.getTimeZone())
        val dayStartTime = DateUtils.getDayStart(now)
        // The stripe reaches stripeLift past the side padding on both edges and stops half a
        // scaled pixel short of the bottom.
        val stripeLift = scale * 40
        this.stripe?.let {
            it.setX(this.timeBar.getSidePadding() - stripeLift)
            it.setY(0f)
            it.setSize(getWidth() - this.timeBar.getSidePadding() * 2 + stripeLift * 2, getHeight() - 0.5f * scale)
        }
        val textHeight = scale * 12
        val dayLabelDistanceThreshold = scale * 30
        // horizontal gap between neighbouring labels
        val labelGap = if (DeviceInfo.isCompact()) textHeight else scale * 100

        // first label
        val tomorrowTimestamp = dayStartTime + 24 * 3600000L
        val nowX = this.timeBar.timeToX(now)
        val label = this.obtainLabel()
        val tomorrowLabelX = this.timeBar.timeToX(tomorrowTimestamp - 1000)
        // The end-of-day label is dropped when the now line is within 30 scaled pixels of it; for
        // example, at scale 1 with now at x 980 and the label at 1000 it is hidden.
        val showLabel = abs(nowX - tomorrowLabelX) > dayLabelDistanceThreshold
        label.setVisible(showLabel)
        if (showLabel) {
            label.setText(if (dateTimeFormat.is24Hour()) "24:00" else "12 am")
            label.setX(this.timeBar.mirrorX(tomorrowLabelX - this.direction * dayLabelDistanceThreshold / 2f))
        }

        val bandLabelsOffset = dayLabelDistanceThreshold / 2f
        // Hours are walked backwards from the end of the day, and prevX is the left limit that the
        // next label must stay clear of.
        var prevX: Float = tomorrowLabelX - bandLabelsOffset
        val offset = 18 * scale
        // i = 1 is 23:00 and i = 24 is the day start; the loop stops once a label would reach into
        // the left-edge gap.
        for (i in 1..24) {
            val time2 = dayStartTime + 3600000L * (24 - i)
            var x2 = this.timeBar.timeToX(time2)
            if (x2 - bandLabelsOffset < labelGap / 2f) break
            // A label is placed only if its right side plus labelGap clears prevX. For example, at
            // scale 1 outside compact mode with prevX at 985, an hour at x 850 fits (965 < 985),
            // but one at x 900 does not (1015).
            if (x2 + bandLabelsOffset + labelGap < prevX) {
                val nextPrevX = x2 - bandLabelsOffset
                val hourLabel = this.obtainLabel()
                var text = dateTimeFormat.formatTime(time2)
                if (time2 == tomorrowTimestamp && dateTimeFormat.is24Hour()) {
                    text = "24:00"
                }

                hourLabel.setText(text)
                val dx = abs(nowX - x2)
                // The label must not overlap the now line: its distance from it must exceed half
                // its width plus 9 scaled pixels.
                var correct = dx > hourLabel.getWidth() / 2f + offset / 2f
                if (!correct) {
                    // try the next hour instead
                    val time2x = time2 + 3600000L
                    hourLabel.setText(dateTimeFormat.formatTime(time2x))
                    x2 = this.timeBar.timeToX(time2x)
                    val dx2 = abs(nowX - x2)
                    // The fallback hour must also stay clear of the now line and of the label to
                    // its right.
                    correct = dx2 > hourLabel.getWidth() / 2f + offset / 2f && bandLabelsOffset + x2 < prevX
                }
                hourLabel.setVisible(correct)
                if (correct) {
                    hourLabel.setX(this.timeBar.mirrorX(x2 - this.direction * hourLabel.getWidth() / 2))
                    hourLabel.setY(0f)
                }
                // prevX moves to the originally checked hour even when the label was hidden or
                // shifted, so a hidden label still reserves its slot.
                prevX = nextPrevX
            }

        }
    }

    private fun layoutTomorrowLabel() {
        val uiManager = this.requireStage().getUiManager()
        val scale = uiManager.getScale()

        val dateTimeFormat = TimeFormatManager.getFormat()

        val timestamp = DateUtils.nowInTimeZone(this.timeBar.moment.getTimeZone())
        val currentHour = DateUtils.getHours(timestamp)
        val dayStart = DateUtils.getDayStart(timestamp)

        val stripeLift = 12 * scale
        val dayLabelDistanceThreshold = 30 * scale

        // Tomorrow's hours are labeled only once the visible window reaches past midnight; with 6
        // visible hours, that starts at 18:00.
        if (currentHour < 24 - this.timeBar.getVisibleHours()) return

        // first label
        val tomorrowStart = dayStart + 24 * 3600000L
        var tomorrowLabelX = this.timeBar.timeToX(tomorrowStart) - this.timeBar.getSidePadding()
        val tomorrowLabel =
            this.obtainLabel().apply { this.setText(Settings.translate("Tomorrow")) }.also { it.setX(tomorrowLabelX + stripeLift / 4) } // shift to right a little

        /*
        Show label if it doesn't overlap with the previous one
        Use the whole row for that
         */
        var prevX: Float = tomorrowLabel.getX() + tomorrowLabel.getWidth()
        for (timeIndex in 0 until 24) {
            val time2 = tomorrowStart + 3600000L * timeIndex
            val x2 = this.timeBar.timeToX(time2)
            if (x2 > getWidth()) break
            // Each hour label needs 15 scaled pixels of clearance; after placing one, prevX jumps
            // to its right edge plus 42 scaled pixels (30 + 12).
            if (x2 - 15 * scale > prevX) {
                val label = this.obtainLabel()
                // format such as 11 am
                label.setText(dateTimeFormat.formatTime(time2))
                label.setX(this.timeBar.mirrorX(x2 - this.direction * label.getWidth() / 2))
                prevX = x2 + label.getWidth() / 2f
                label.setY(0f)
                prevX += dayLabelDistanceThreshold + stripeLift
            }

        }
    }

    private fun obtainLabel(): TextField {
        val name: String = "txt_" + this.labelIndex
        // Labels are looked up by the pool name txt_N, so the Nth label of every pass reuses the
        // same text field.
        var label = this.labelLayer.getChildByNameOrNull(name) as TextField?
        if (label == null) {
            label = TextFieldFactory.create(this.fontStyle)
            label.name = name
            this.labelLayer.addChild(label)
        }
        // A reused label may have been hidden or faded, so its alpha and visibility are reset
        // every time it is handed out.
        label.setAlpha(0.9f)
        label.setVisible(true)
        this.labelIndex++
        return label
    }

    private fun updateNowLine() {
        val momentTime = this.timeBar.moment.getLocalTime()
        val now = DateUtils.nowInTimeZone(this.timeBar.moment.getTimeZone())
        // The line is shown only for a non-live moment on the same calendar day as now.
        val isToday = DateUtils.getDayDifference(now, momentTime) == 0L && !this.timeBar.moment.isLive()
        this.nowLine.setVisible(isToday)
        if (!isToday) return
        val uiManager = this.requireStage().getUiManager()
        val scale = uiManager.getScale()
        val minorColor = uiManager.getColor("minorColor")
        val alpha = uiManager.getFloat("alpha")
        this.nowLine.setColor(minorColor)
        this.nowLine.setAlpha(alpha)
        val nowX = this.timeBar.timeToX(now)
        // The line is six scaled pixels wide and centered on now's x.
        this.nowLine.setWidth(6 * scale)
        this.nowLine.setX(this.timeBar.mirrorX(nowX - this.direction * this.nowLine.getWidth() / 2))
        this.nowLine.setY(0f)
        // Without a stripe yet the line keeps its height; setStripe lays it out again.
        this.stripe?.let { this.nowLine.setHeight(it.getHeight() - 1 * scale) }
    }

    private fun updateTimerState() {
        if (timeBar.moment.isLive()) {
            // Minute ticks are needed only while the moment is live.
            minuteTimer.start()
        } else {
            minuteTimer.stop()
        }
    }

    fun markLabelsDirty() {
        dirty = true
        invalidate()
    }

    override fun doDispose() {
        // Removes the listeners that init added to the location, the moment source, the format
        // manager and the timer, and stops the timer.
        timeBar.location.onChange.remove(deltaListener)
        momentSource.onChange.remove(momentListener)
        momentSource.dispose()
        if (BuildFlags.isMultithreaded) {
            TimeFormatManager.getOnChange().remove(tickListener)
        }
        minuteTimer.onTick.remove(minuteListener)
        minuteTimer.stop()
    }

    override fun doLayout() {
        // Direction is refreshed on every layout, so a locale switch takes effect on the next
        // pass.
        direction = when {
            Settings.isRtl -> {
                -1
            }

            else -> 1
        }
        // Labels are rebuilt only on full or size invalidation; the dirty flag alone just
        // repositions the now line.
        if (isAllInvalid || isSizeInvalid) {
            layoutLabels()
        }
        if (isAllInvalid || isSizeInvalid || dirty) {
            updateNowLine()
        }
        if (stripe == null) return
        updateColor()
    }

    private fun updateColor() {
        var color = 0xffffff
        var alpha = 0f
        // The stripe is visible only while focus is inside the time bar; otherwise it is white at
        // zero alpha.
        if (timeBar.isFocusPartOfMe()) {
            color = requireStage().getUiManager().getColor("focusColor")
            alpha = 1f
        }

        stripe?.apply {
            this.setColor(color)
            setAlpha(alpha)
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        requireStage().getUiManager().getOnStyleChange().add(colorListener)
    }

    override fun doStageRemoved() {
        requireStage().getUiManager().getOnStyleChange().remove(colorListener)
        super.doStageRemoved()
    }

    /** The hour labels, tinted together. */
    fun getDayLabel(): Container = labelLayer

    fun update() {
        invalidateAll()
    }

    fun setStripe(s: Sprite) {
        // Only the first stripe is accepted; later calls are logged and ignored.
        if (stripe != null) {
            Log.i("stripe already set")
            return
        }
        // Inserted at index 0 so it is drawn beneath the now line and the labels.
        this.addChildAt(s, 0)
        this.stripe = s
        invalidateAll()
    }
}
