/*
 * Manages a "Restore view" button that slides in while the landscape is being transformed, stays
 * while a delay timer runs afterwards or while the button is in state 2, and slides out otherwise.
 * refresh is the single decision point: it updates shown, attaches or detaches the
 * landscape-change handler, and either toggles visibility at once or calls moveTo. moveTo animates
 * x between the host-supplied visibleX and hiddenX through one reused tween. Pressing the button
 * snaps the camera back to its default transform and clears the stored transform for the current
 * orientation. init subscribes to locale, transforming and button signals, and dispose detaches
 * them, stops the timer and ends the tween.
 */
package app.ui.overlay

import animation.Animator
import animation.FloatAnimator
import core.Clock
import core.Task
import locale.Settings
import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import time.Timer
import tween.TweenFactory
import yo.lib.mp.gl.core.GlCore

class RestoreViewButton(
    private val host: HudOverlayView,
) {
    /**
     * Last target passed to moveTo. It starts as NaN so the first moveTo never matches it and
     * always proceeds, because NaN == x is false for every x.
     */
    private var currentX: Float = Float.NaN
    val view: Button
    /**
     * Result of the last refresh that changed state; the tween's end handler reads it to decide
     * final visibility.
     */
    var shown: Boolean = false
        private set
    private var visibleX: Int = 0
    private var hiddenX: Int = 0
    private var slideTween: FloatAnimator? = null
    private var delayTimer: Timer? = null
    /**
     * One-shot flag consumed only by a refresh that actually changes shown. If the state is
     * unchanged, the flag stays set until a later change.
     */
    private var skipAnimation: Boolean = false
    private val tweenListener: Animator.AnimatorListener
    private val timerListener: EventListener<Event>

    init {
        val stage = checkNotNull(host.stage)
        val uiManager = stage.uiManager
        Settings.onLocaleChange.add(::onLocaleChange)
        host.getLandscapePanel().getTransformController().transformingChange.add(::onLandscapeTransformingChange)
        view = Button().apply {
            isIconOnly = true
            init()
            requireLabel().setFontStyle(checkNotNull(uiManager.getTheme()).getFontStyle())
            hudReadConflict = host
                .hudReadConflict
            val atlas = GlCore
                .getInstance()
                .uiAtlas
            val undoIcon = atlas.getTexture("undo")
            setIconAlign(0)
            setIcon(undoIcon)
            actionSignal.add(this@RestoreViewButton::onAction)
            stateSignal.add(this@RestoreViewButton::onStateChange)
            requireLabel().setText(Settings.translate("Restore view"))
        }
        refresh()
        tweenListener =
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The view is made visible when a slide starts, so a slide-in is seen moving.
                    // The end handler hides it again only if the slide was outward.
                    view.isVisible = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    view.isVisible = this@RestoreViewButton.shown
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }
        timerListener =
            EventListener<Event> {
                refresh()
            }
    }

    /**
     * Returns without doing anything if the camera has no default transform. Otherwise the camera
     * is set back to it over 0.001, the orientation transform is cleared in a queued main-thread
     * task, and the timer is stopped so the refresh below can hide the button.
     */
    private fun onAction(event: Event) {
        Log.debug("action")
        val landscapeView = host.getGlScreen().getLandscapeScene().getLandscapeContext().getLandscapeView()
        val camera = landscapeView.getCamera()
        val defaultTransform = camera.defaultTransform ?: return
        camera.setTransform(defaultTransform, 0.001f)
        val stage = checkNotNull(landscapeView.stage)
        val orientation = stage.orientation
        val landscapeInfo = checkNotNull(landscapeView.getLandscapeInfo())
        val mainInfo = landscapeInfo.mainInfo
        val clock = Clock.getMainThreadController()
        // The cleared transform and the reapply of mainInfo run later on the main thread, not
        // inside this action handler.
        clock.enqueue {
            val orientationInfo = mainInfo.getOrientationInfo(orientation)
            orientationInfo.transform = null
            mainInfo.invalidateAll()
            mainInfo.apply()
        }
        delayTimer?.stop()
        refresh()
    }

    /**
     * While the button is shown, a landscape change cancels the delay timer and re-evaluates
     * visibility.
     */
    private fun onLandscapeChange(event: Event) {
        delayTimer?.stop()
        refresh()
    }

    private fun onLandscapeTransformingChange(value: Any?) {
        val transformController = host.getLandscapePanel().getTransformController()
        val isTransforming = transformController.isTransforming()
        // When transforming ends while the button is shown, the delay timer is created once, then
        // reset and restarted. Its tick calls refresh, which keeps the button up for the timer's
        // run after the gesture.
        if (!isTransforming) {
            if (shown) {
                var timer = this.delayTimer
                if (timer == null) {
                    timer = Timer(10000, 1).also {
                        it.tick.addListener(timerListener)
                        delayTimer = it
                    }
                }
                timer.reset()
                timer.start()
            }
        }
        Log.debug("onLandscapeTransformingChange, isTransforming=" + isTransforming)
        refresh()
    }

    private fun onLocaleChange(event: Event) {
        // The relabel runs through the host's thread controller rather than directly in the locale
        // signal callback.
        host.threadController.execute(object : Task {

            override fun run() {
                updateLabel()
            }
        })
    }

    private fun onStateChange(event: Event) {
        if (view.state == 1) {
            refresh()
        }
    }

    /**
     * The first call only creates the tween and places the view at x without animating. Later
     * calls retarget the tween, cancel a running slide and restart it. For example, hiding halfway
     * through a slide-in reverses from the current position.
     */
    private fun moveTo(x: Float) {
        if (currentX == x) return
        currentX = x
        var tween = slideTween
        if (tween == null) {
            tween = TweenFactory.createXAnimator(view)
            tween.setDuration(500)
            slideTween = tween
            view.x = x
            tween.addListener(tweenListener)
            return
        }
        tween.setTarget(x)
        if (tween.isRunning()) {
            tween.cancel()
        }
        tween.start()
    }

    fun refresh() {
        val transformController = host.getLandscapePanel().getTransformController()
        val isTransforming = transformController.isTransforming()
        // Example: if transforming has stopped, the timer is still running and the screen is on
        // day 0, then show is true. If the day index becomes 1, show turns false and the button
        // slides to hiddenX.
        var show: Boolean = (isTransforming || delayTimer?.isRunning() == true || view.state == 2)
        show = show && host.getDayIndex() == 0
        if (this.shown == show) {
            return
        }
        shown = show
        host.invalidate()
        val landscape = host.getGlScreen().getLandscapeScene().getLandscapeContext().getLandscapeManager()
        val landscapeChangeSignal = landscape.getLandscapeHolder().landscapeChange
        // The landscape-change handler is attached only while the button is shown and detached
        // when it hides.
        if (show) {
            landscapeChangeSignal.add(::onLandscapeChange)
        } else {
            landscapeChangeSignal.remove(::onLandscapeChange)
        }
        if (skipAnimation) {
            skipAnimation = false
            view.isVisible = show
            return
        }
        if (show) {
            // Without a parent the slide-in is skipped, and currentX keeps its old value, so a
            // later move to visibleX is not treated as a repeat.
            if (view.parent != null) {
                moveTo(visibleX.toFloat())
            }
        } else {
            moveTo(hiddenX.toFloat())
        }
    }

    private fun updateLabel() {
        val label = checkNotNull(view.getLabel())
        label.setText(Settings.translate("Restore view"))
        view.invalidate()
    }

    fun dispose() {
        view.actionSignal.remove(::onAction)
        view.stateSignal.remove(::onStateChange)
        Settings.onLocaleChange.remove(::onLocaleChange)
        host.getLandscapePanel().getTransformController().transformingChange.remove(::onLandscapeTransformingChange)
        val landscape = host.getGlScreen().getLandscapeScene().getLandscapeContext().getLandscapeManager()
        val landscapeChangeSignal = landscape.getLandscapeHolder().landscapeChange
        if (landscapeChangeSignal.has(::onLandscapeChange)) {
            landscapeChangeSignal.remove(::onLandscapeChange)
        }
        delayTimer?.let {
            it.tick.removeListener(timerListener)
            if (it.isRunning()) {
                it.stop()
            }
            delayTimer = null
        }
        // Ending the tween runs its end callback, which sets the view's visibility to match shown.
        slideTween?.end()
    }

    /**
     * Applies the current state at once, without the slide animation.
     */
    fun refreshSkipAnimation() {
        skipAnimation = true
        refresh()
    }

    /**
     * A new hidden position is applied immediately only while hidden. When shown, it takes effect
     * on the next slide-out.
     */
    fun setHiddenX(hiddenX: Int) {
        if (this.hiddenX == hiddenX) {
            return
        }
        this.hiddenX = hiddenX
        if (!shown) {
            moveTo(hiddenX.toFloat())
        }
    }

    /**
     * A new visible position is applied immediately only while shown. When hidden, it is used by
     * the next slide-in.
     */
    fun setVisibleX(visibleX: Int) {
        if (this.visibleX == visibleX) {
            return
        }
        this.visibleX = visibleX
        if (shown) {
            moveTo(visibleX.toFloat())
        }
    }
}
