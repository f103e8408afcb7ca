/*
 * Holds a fixed set of badges in a flow layout and keeps which ones are shown in step with each
 * badge's active state. doInit creates the badges, and start must run after it: start starts each
 * badge, subscribes the shared badgeListener and adds only the active ones, and later activity
 * changes arrive as BadgeEvent through that listener. Disposal unsubscribes and disposes the
 * badges before cancelling any running layout animation.
 */
package badge

import animation.PositionAnimator

import app.AppWindow

import java.util.ArrayList

import layout.FlowLayout

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayUtil as Containers
import rs.lib.mp.ui.LayoutContainer

class BadgeContainer(win: AppWindow) : LayoutContainer(createLayout()) {
    private val window: AppWindow
    private val badgeListener: EventListener<Any>
    private val badges: ArrayList<Badge> = ArrayList()

    private val badgeLayout: PositionAnimator = PositionAnimator(this)

    override fun doDispose() {
        val count = badges.size
        for (i in 0 until count) {
            val badge = badges[i]
            badge.onChange.remove(badgeListener)
            // Badges that were already disposed elsewhere are skipped, so each one is disposed at
            // most once here.
            if (!badge.isDisposed()) {
                badge.dispose()
            }
        }

        badges.clear()

        if (badgeLayout.isRunning()) {
            badgeLayout.cancel()
        }

        super.doDispose()
    }

    override fun doInit() {
        super.doInit()
        badges.add(HolyDayBadge(window))
        badges.add(EggHuntBadge(window))
        badges.add(ExtraBadge(window))
    }

    fun updateLayout(mapSide: Boolean) {
        val screen = window.getGl().getScreen()

        setX(0f)
        badgeLayout.setTarget(screen)

        // Mode 1 is used when the badges sit on the map side, and mode 2 otherwise.
        badgeLayout.setMode(if (mapSide) 1 else 2)
        badgeLayout.start()
    }

    /**
     * Only badges active at start are added as children now; the listener adds a badge that
     * becomes active later and removes one that turns inactive.
     */
    fun start() {
        val count = badges.size
        for (i in 0 until count) {
            val badge = badges[i]
            badge.start()
            badge.onChange.add(badgeListener)
            if (badge.isActive()) {
                addChild(badge)
            }
        }
    }

    companion object {
        private fun createLayout(): FlowLayout {
            return FlowLayout()
        }
    }

    init {
        this.window = win
        badgeListener = object : EventListener<Any> {
            override fun onEvent(o: Any) {
                // The event is cast without a check, so an event of any other type throws
                // ClassCastException.
                val badge = (o as BadgeEvent).badge
                Containers.setChildVisible(this@BadgeContainer, badge, badge.isActive())
            }
        }
    }
}
