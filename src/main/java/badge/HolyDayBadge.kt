/*
 * Shows a holiday badge with a countdown label that is active in a window around a December
 * holiday: the 24th, or the 31st for locations flagged isCis. update computes the day count
 * against the real local clock in the location's time zone, sets activity and the label, and
 * dispatches BadgeEvent when activity flips. It runs once at the end of init, and again on any day
 * change or on a moment change whose delta has all set. Both moment listeners stay subscribed from
 * init until doDispose.
 */
package badge

import app.AppWindow

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.DropShadow
import rs.lib.mp.pixi.Sprite

import text.TextLabel as TextField
import text.TextFieldFactory

import java.util.Calendar
import time.Calendars
import time.DateUtils as TimeUtil

import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.location.moment.MomentModelDelta

class HolyDayBadge(win: AppWindow) : Badge() {
    private val window: AppWindow
    private val holyIcon: Sprite
    private val label: TextField
    private val labelHeight: Float
    private var active = false

    private val momentListener = object : EventListener<DeltaEvent> {
        override fun onEvent(e: DeltaEvent) {
            // Deltas without all set are ignored, since day changes arrive separately through
            // dayListener.
            val delta = e.delta as MomentModelDelta
            if (delta.all) {
                update()
            }
        }
    }

    private val dayListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            update()
        }
    }

    override fun isActive(): Boolean {
        return active
    }

    private fun update() {
        val momentModel = window.getModel().getMomentModel()
        val timeZone = momentModel.moment.getTimeZone()

        var today = TimeUtil.getLocalNow(timeZone)
        if (debugMode) {
            today = momentModel.moment.getLocalTime()
        }

        // holiday date: December 24, December 31 for CIS locations
        val holyDay = Calendars.create()
        holyDay.clear()
        // The holiday takes the current year from the real clock; early in January the holiday
        // that counts is last year's.
        holyDay.setTime(TimeUtil.getLocalNow(timeZone))
        holyDay.set(Calendar.MONTH, Calendar.DECEMBER)
        holyDay.set(Calendar.DAY_OF_MONTH, 24)

        if (momentModel.location.requireInfo().isCis) {
            holyDay.set(Calendar.MONTH, Calendar.DECEMBER)
            holyDay.set(Calendar.DAY_OF_MONTH, 31)
        }

        var day = TimeUtil.daysBetween(today, holyDay.getTime())
        if (day < -1L) {
            holyDay.add(Calendar.YEAR, -1)
            day = TimeUtil.daysBetween(today, holyDay.getTime())
        }

        val wasActive = active
        // The badge is active while the day count lies in -1..7 inclusive. The label shows the
        // count only for 1..7, so a count of 3 shows "3", while 0 or -1 keeps the icon without a
        // number.
        active = day >= -1L && day <= 7L || debugMode
        // Tells the container, which shows or hides the badge by it.
        if (active != wasActive) onChange.dispatch(BadgeEvent(this))
        holyIcon.setVisible(active)

        var isLabelVisible = day in 1L..7L || debugMode
        label.setVisible(isLabelVisible)

        if (isLabelVisible) {
            label.setText("" + day)
        }

        invalidate()
    }

    override fun doDispose() {
        val momentModel = window.getModel().getMomentModel()
        momentModel.day.onChange.remove(dayListener)
        momentModel.onChange.remove(momentListener)
        super.doDispose()
    }

    override fun doLayout() {
        holyIcon.x = 0f
        holyIcon.y = 0f

        // The label is centered horizontally at 45% of the icon width and placed 20% of the icon
        // height above the icon's top edge.
        label.x = holyIcon.width * 0.45f - label.getWidth() / 2
        label.y = -holyIcon.height * 0.2f

        setSize(holyIcon.width, holyIcon.height)
    }

    init {
        this.window = win

        val atlas = GlCore.getInstance().getUiAtlas()
        holyIcon = Sprite(atlas.getTexture("holy"))
        addChild(holyIcon)

        val uiManager = win.getGl().getScreen().requireStage().getUiManager()
        val uiTextFactory = uiManager.getTextFactory()
        val textField = TextFieldFactory.create(uiTextFactory.getFont())
        textField.setText("?")
        textField.align = 0
        val shadow = DropShadow(0x888888, 0.8f)
        shadow.distanceY = 2f
        shadow.distanceX = 2f
        textField.setShadow(shadow)
        addChild(textField)
        label = textField
        labelHeight = label.getHeight() * 0.89f

        // The icon is scaled so that 80% of its height equals 89% of the label height. With a
        // label 20 high and an icon texture 100 high, the scale is 17.8 / 80 = 0.2225.
        val scale = labelHeight / (holyIcon.height * 0.8f)
        holyIcon.setScaleX(scale)
        holyIcon.setScaleY(scale)

        val momentModel = window.getModel().getMomentModel()
        momentModel.onChange.add(momentListener)
        val day = momentModel.day
        day.onChange.add(dayListener)

        // Running update here sets active before the container's start reads isActive.
        update()
    }

    companion object {
        private var debugMode = false
    }
}
