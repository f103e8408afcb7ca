/*
 * Shows an egg-hunt badge made of an egg icon, the number of eggs still missing and an idea
 * indicator, and the badge is active only while the egg-hunt feature is enabled. update reconciles
 * the enabled state and the count label, and it dispatches BadgeEvent when activity flips. The day
 * and enabled-change listeners live from construction until doDispose, while the egg-model
 * listeners and the hint timer live only between doStageAdded and doStageRemoved. A tap leads to a
 * play-again dialog, a shared hint text or a hint toast, and the hint text is built on the
 * background thread.
 */
package badge

import android.app.Dialog
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import app.AppWindow

import device.DeviceInfo as Device

import locale.Settings as Localization

import java.util.HashMap

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.DropShadow
import rs.lib.mp.gl.display.TapDetector
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Sprite

import core.Analytics
import core.Clock as Threads

import text.TextLabel as TextField
import text.TextFieldFactory

import time.Timer

import toast.Toast

import platform.AppContextProvider as UiHost

import util.StringUtil

import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel

class EggHuntBadge(win: AppWindow) : Badge() {
    private val window: AppWindow
    private val eggIcon: Sprite
    /**
     * Created on first access, which happens in init, so the screen's landscape view and its
     * context must already exist when the badge is constructed.
     */
    val ideaIndicatorController: IdeaIndicatorController by lazy {
        val context = window.getGl().getScreen().getLandscapeView().getContext()
        IdeaIndicatorController(context.renderer)
    }

    private val touchSource = TapDetector()
    /**
     * Routes a tap by the cached missingEggCount. Zero means the hunt is done, so the play-again
     * dialog is posted to the main thread. Otherwise, postShare runs when no next missing egg is
     * found or when it lies in the current landscape, and only an egg in another landscape leads
     * to a toast hint.
     */
    private val touchHandler: TapDetector.Callback = object : TapDetector.Callback {
        override fun handle(e: InteractionEvent) {
            if (missingEggCount == 0) {
                UiHost.getInstance().getMainThread().execute { showPlayAgainDialog() }
                return
            }
            val id = window.getGl().getScreen().getLandscapeController().getLandscape().getId()
            val nextEgg = getEggModel().findNextMissingEgg(id)
            if (nextEgg == null || StringUtil.equal(nextEgg.landscapeId, id)) {
                postShare()
                return
            }

            postHint()
        }
    }
    private val countLabel: TextField
    private var eggHuntEnabled = false
    /**
     * Cached count read by the tap handler and the label. eggCountListener compares new counts
     * against it so that only real changes restart the timer and log events.
     */
    private var missingEggCount = 0

    /**
     * Its tick shows the idea indicator. The 16 ms delay given at construction is replaced by
     * 30000 ms in startTimer before each start.
     */
    private val refreshTimer: Timer


    private val dayListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            update()
        }
    }


    private val enabledListener = object : EventListener<Any> {
        override fun onEvent(o: Any) {
            update()
        }
    }


    private val ideaListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            ideaIndicatorController.setVisible(true)
        }
    }

    private fun findNextMissingLandscape(): String? {
        val currentLandscapeId = window.getGl().getScreen().getLandscapeController().getLandscape().getId()
        val nextEgg = getEggModel().findNextMissingEgg(currentLandscapeId)
            ?: return null
        return nextEgg.landscapeId
    }

    /**
     * Returns null when the landscape is not in LandscapeInfoCollection, and callers turn that
     * into ":(". A manifest without a name throws instead.
     */
    private fun makeHint(landscapeId: String): String? {
        val landscapeInfo = LandscapeInfoCollection.get(landscapeId) ?: return null
        val name = landscapeInfo.getManifest().getName()
            ?: throw IllegalStateException("Required value was null.")
        return Localization.format("Look for eggs in {0} landscape", Localization.translate(name))
    }

    private fun getEggModel(): EggHuntModel {
        return window.getGl().getScreen().getLandscapeView().getContext().getEggHuntModel()
    }

    private fun postHint() {
        val landscapeId = findNextMissingLandscape()
            ?: throw IllegalStateException("Required value was null.")

        // The hint is built on the background thread, and the toast is created and shown through
        // getThreadController.
        Threads.getBackground().post {
            var hint = makeHint(landscapeId)
            if (hint == null) {
                hint = ":("
            }
            getThreadController().post {
                val toastHost = window.getGl().getScreen().getHud().getToastHost()
                val toast = Toast(toastHost, null)
                toast.setText(hint)
                toast.show()
            }
        }
    }

    private fun postShare() {
        val landscapeId = findNextMissingLandscape() ?: throw IllegalStateException("Required value was null.")
        Threads.getBackground().post {
            var text = makeHint(landscapeId)
            if (text == null) {
                text = ":("
            }

            // Unlike postHint, the text is passed to the window's onHint callback directly on the
            // background thread, with no hop to another thread.
            this@EggHuntBadge.window.getCallbacks().getOnHint().invoke(text)
        }
    }


    private fun showPlayAgainDialog() {
        val title = Localization.translate("Easter egg hunt")
        val message = Localization.translate("Play again?")
        val builder = AlertDialog.Builder(window.getActivity())
        builder
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
        builder
            .setPositiveButton(Localization.translate("Yes"), DialogInterface.OnClickListener { _, _ -> onPlayAgainClicked() })
        val dlg: Dialog = builder.create()
        dlg.show()
    }

    private fun onPlayAgainClicked() {
        val properties = HashMap<String, String>()
        properties.put("action", "restart")
        Analytics.logEvent("eggHunt", properties)
        // The restart runs on the model thread. The disposed check skips it when the badge was
        // torn down between the dialog tap and the task running.
        window.getModelThread().execute {
            if (isDisposed()) {
                // badge is disposed
                return@execute
            }
            val egg = getEggModel()
            egg.restart()
        }
    }

    private fun startTimer() {
        refreshTimer.reset()
        val delay = 30000L
        refreshTimer.setDelay(delay)
        refreshTimer.start()
    }

    override fun isActive(): Boolean {
        return eggHuntEnabled
    }

    override fun doDispose() {
        window.getModel().getMomentModel().day.onChange.remove(dayListener)
        getEggModel().onEnabledChange.remove(enabledListener)
        touchSource.detach()
        super.doDispose()
    }

    override fun doLayout() {
        val dpi = requireStage().getUiManager().getUnitSize()
        eggIcon.x = 0f
        // The icon is lifted 2.5 units above the badge origin, and the label is centered on it
        // vertically. With unit size 4, icon height 40 and label height 20, the icon sits at y -10
        // and the label at -10 + 20 - 10 = 0.
        eggIcon.y = -2.5f * dpi

        val x = dpi * 0 // extra space between icon and label
        countLabel.x = eggIcon.width + x
        countLabel.y = eggIcon.y + eggIcon.height / 2f - countLabel.getHeight() / 2f

        // The idea indicator overlaps the egg icon at the same x and is centered on it vertically,
        // and it adds nothing to the badge width.
        val ideaIcon = ideaIndicatorController.view
        ideaIcon.x = eggIcon.x
        ideaIcon.y = eggIcon.y + eggIcon.height / 2f - ideaIcon.height / 2f

        setSize(eggIcon.width + x + countLabel.getWidth(), eggIcon.height)
        super.doLayout()
    }

    /**
     * Egg-model listeners are added here and removed in doStageRemoved, so count and found events
     * reach the badge only while it is on the stage. The count is read again here because changes
     * made while the badge was off the stage were not tracked.
     */
    override fun doStageAdded() {
        val egg = getEggModel()
        egg.onChange.add(eggCountListener)
        egg.onEggFound.add(eggFoundListener)
        missingEggCount = egg.findMissingEggsCount()
        if (missingEggCount != 0) {
            startTimer()
        }

        update()
    }

    override fun doStageRemoved() {
        getEggModel().onChange.remove(eggCountListener)
        getEggModel().onEggFound.remove(eggFoundListener)
        ideaIndicatorController.setVisible(false)
        refreshTimer.stop()
    }

    override fun start() {
        update()
    }

    private val eggCountListener = object : EventListener<Any> {
        override fun onEvent(o: Any) {
            val count = getEggModel().findMissingEggsCount()
            if (missingEggCount == count) {
                // no change, no need to refresh
                return
            }
            missingEggCount = count
            // Any change in the count cancels the pending idea indicator and restarts the 30 s
            // wait while eggs remain, so the indicator shows only after a quiet period.
            refreshTimer.stop()
            if (count != 0) {
                startTimer()
            }
            ideaIndicatorController.setVisible(false)
            if (count == 0) {
                // hunt is complete
                Threads.getBackground().post {
                    YoModel.licenseManager.resetTrialStart()
                    window.getCallbacks().getOnEggHuntComplete().invoke()

                    val properties = HashMap<String, String>()
                    properties.put("action", "complete")
                    Analytics.logEvent("eggHunt", properties)
                }
            }
            else if (count == 14) {
                // first egg found
                UiHost.getInstance().getMainThread().execute {
                    val properties = HashMap<String, String>()
                    properties.put("action", "firstEggFound")
                    Analytics.logEvent("eggHunt", properties)
                }
            }
            update()
        }
    }

    private val eggFoundListener = object : EventListener<Any> {
        override fun onEvent(o: Any) {
            val landscapeId = window.getGl().getScreen().getLandscapeController().getLandscape().getId()
            val nextEgg = getEggModel().findNextMissingEgg(landscapeId)
            if (nextEgg == null || StringUtil.equal(nextEgg.landscapeId, landscapeId)) {
                // do not disturb user with hint if next missing egg is in this current landscape
                return
            }

            postHint()
        }
    }

    private fun update() {
        val feature = window.getGl().getScreen().getFeatures().getEggHunt()
        val enabled: Boolean = feature.isEnabled()
        // BadgeEvent is dispatched only when the enabled flag flips, and BadgeContainer uses that
        // event to show or hide this badge.
        if (eggHuntEnabled != enabled) {
            eggHuntEnabled = enabled
            onChange.dispatch(BadgeEvent(this@EggHuntBadge))
        }

        val isVisible = missingEggCount != 0
        countLabel.setVisible(isVisible)
        if (isVisible) {
            countLabel.setText("" + missingEggCount)
        }

        invalidate()
    }

    init {
        this.window = win

        val atlas = GlCore.getInstance().getUiAtlas()
        // The touch target is at least 48 times Device.getScale() in both directions, for example
        // 96 by 96 at scale 2.
        minTouchWidth = Device.getScale() * 48f
        minTouchHeight = minTouchWidth

        val eggIcon = Sprite(atlas.getTexture("egg"))
        eggIcon.setScaleX(if (Device.profile.isLargeScreen()) 0.75f else 0.5f)
        eggIcon.setScaleY(eggIcon.getScaleX())
        this.eggIcon = eggIcon
        addChild(eggIcon)

        val uiManager = win.getGl().getStage().getUiManager()
        val uiTextFactory = uiManager.getTextFactory()
        val textField = TextFieldFactory.create(uiTextFactory.getFont())
        textField.setText("?")
        textField.align = 0
        val shadow = DropShadow(0x888888, 0.8f)
        shadow.distanceY = 2f
        shadow.distanceX = 2f
        textField.setShadow(shadow)
        addChild(textField)
        this.countLabel = textField

        val ideaIndicatorView = ideaIndicatorController.view
        addChild(ideaIndicatorView)

        // The idea indicator takes the egg icon's scale of 0.75 or 0.5, so both match on screen.
        val scale = this.eggIcon.getScale()
        ideaIndicatorController.view.setScaleX(scale)
        ideaIndicatorController.view.setScaleY(scale)

        ideaIndicatorController.setVisible(false)

        var delay = 16L
        refreshTimer = Timer(delay, 1)
        refreshTimer.onTick.add(ideaListener)

        setInteractive(true)
        touchSource.attach(this, touchHandler)
        win.getModel().getMomentModel().day.onChange.add(dayListener)
        val egg = getEggModel()
        egg.onEnabledChange.add(enabledListener)
    }
}
