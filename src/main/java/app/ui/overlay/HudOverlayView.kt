/*
 * Builds the heads-up overlay that sits over a landscape view. During preload it adds the status
 * bar, badges and panels, lets a subclass create its controllers, and subscribes to the stage
 * model so that a landscape swap or a landscape change rebuilds those controllers. It also shows
 * speech-bubble messages and a heart particle widget, both placed relative to the view offset and
 * the landscape horizon. For swipes, updateInspectorLayout sets the state that onUpdate and
 * onResume later read. doBeforeChildrenDispose removes the subscriptions made in doPreload.
 */
package app.ui.overlay

import animation.Tween
import app.AppWindow as LandscapeFragmentBase
import app.home2.HeartWidget
import app.parallax.InspectorFolderController
import app.parallax.ParallaxPanel
import app.parallax.SpeechBubble
import app.social.SocialLinkView
import badge.BadgeContainer
import debug.DebugPanelController
import game.GameView
import hud.BaseHud
import device.DeviceInfo as Device
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.ColorBox
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Sprite
import core.Clock
import core.ErrorReporter as Diagnostics
import app.ui.skin.SkinnedButton
import rs.lib.mp.task.Task
import tween.TweenFactory
import yo.gl.AndroidYoTheme
import yo.gl.DirectionArrow
import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.model.options.UiOptions
import kotlin.math.max
import kotlin.math.min

abstract class HudOverlayView(private val window: LandscapeFragmentBase) : BaseHud(window) {
    /**
     * Starts as NaN so the first animateY call never equals it and always sets up the tween.
     */
    private var lastY = Float.NaN

    lateinit var parallaxPanelController: ParallaxPanel
        protected set


    /**
     * Half-transparent black layer that setTouchEnabledAt inserts next to the status bar.
     */
    protected val touchBlocker: ColorBox = ColorBox()
    var viewOffset = 0f
    private var positionTween: Tween? = null
    /**
     * Pointer offset stored by updateInspectorLayout and subtracted in onUpdate.
     */
    private var pointerOffset = 0f
    /**
     * True from updateInspectorLayout until onResume while the inspector folder follows a swipe.
     */
    private var inspectorAnimating = false
    /**
     * Folder progress when the swipe began: 1 if open, 0 if closed, or the current progress if the
     * folder was already animating.
     */
    private var folderOpenStart = 0f
    private var landscape: Landscape? = null


    /**
     * Counts bubbles started by showMessage whose onFinish has not fired yet.
     */
    private var clickCount = 0

    protected var game: GameView? = null

    lateinit var debugPanelController: DebugPanelController
        protected set


    private var directionArrow: DirectionArrow? = null

    lateinit var alarmPromptController: AlarmPromptController
        protected set
    lateinit var reportWeatherButton: ReportWeatherButton
        protected set
    lateinit var infoFlowController: InfoFlowController
        protected set
    lateinit var inspectorFolderController: InspectorFolderController
        protected set
    lateinit var timeIndicatorController: TimeIndicatorController
        protected set
    lateinit var liveButtonController: LiveButtonController
        protected set
    lateinit var restoreLandscapeViewButtonController: RestoreViewButton
        protected set

    var locationLabel: LocationLabel? = null
        protected set


    protected var forecastButton: ForecastButton? = null
    protected lateinit var copyrightBar: SocialLinkView
    lateinit var eventBox: BadgeContainer

    lateinit var precipitationChanceController: PrecipitationChanceWidget
        protected set
    protected lateinit var timeBarContainer: Container

    init {
        touchBlocker.color = 0
    }

    protected abstract fun initControllers()

    /**
     * Moves refreshListener from the old landscape to the new one, so only the current landscape's
     * changes trigger rebuilds. It rebuilds the controllers even when the landscape is unchanged.
     */
    private val landscapeChangeListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            if (landscape !== currentLandscape()) {
                landscape?.onChange?.remove(refreshListener)
                landscape = currentLandscape()
                currentLandscape().onChange.add(refreshListener)
            }
            rebuildControllers()
        }
    }

    private val refreshListener = object : EventListener<Any> {
        override fun onEvent(e: Any) {
            rebuildControllers()
        }
    }


    /**
     * The handler runs later on the main thread, so it checks isDisposed in case the overlay was
     * disposed before the posted block ran.
     */
    protected val timeChangeListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            Clock.mainThread().post {
                if (isDisposed) return@post

                landscapeView.callbacks().timeChangeHandler().invoke()
            }

        }
    }

    /**
     * Anchors the bubble at the horizontal centre. Vertically it sits at viewOffset, or 20% of the
     * way down to the horizon when the horizon lies below. For example, viewOffset 100 and horizon
     * 600 give 100 + 500 × 0.2 = 200.
     */
    private fun createBubble(text: String): SpeechBubble {
        val uiManager = landscapeView.renderer().stage().uiManager
        val theme = uiManager.theme() as AndroidYoTheme
        val mainView = currentLandscape().mainView()
        val container = mainView.content.getContainer()
        // Takes the horizon from the main view's container coordinates to global coordinates, then
        // into this overlay's local coordinates.
        tempPoint.y = mainView.horizonY()
        container.localToGlobal(tempPoint, tempPoint)
        globalToLocal(tempPoint, tempPoint)
        val horizonY = tempPoint.y
        val backgroundAlpha = uiManager.style("alpha") as Float
        val bubble = SpeechBubble(theme, this)
        bubble.setAnchorX(width / 2f)
        bubble.setAnchorY(viewOffset)
        if (!java.lang.Float.isNaN(horizonY) && viewOffset < horizonY) {
            bubble.setAnchorY(viewOffset + (horizonY - viewOffset) * 0.2f)
        }

        bubble.setStyle(SpeechBubble.defaultStyle())

        bubble.setMinScale(1.2f)
        bubble.setMaxScale(2.4f)
        bubble.setLifetime(4000L)
        val color = uiManager.style("color")
        // A scheme without a colour is fatal; the scheme is tagged first so the report shows which
        // one it was.
        if (color == null) {
            Diagnostics.setTag("scheme", uiManager.scheme().toString())
            throw IllegalStateException("color is null, see scheme variable")
        }
        bubble.setBackgroundColor(color as Int)
        bubble.setBackgroundAlpha(backgroundAlpha)
        val textField = bubble.textField()
        textField.setText(text)
        textField.setMaxWidth(600f * uiManager.scale())
        // the landscape overlay fades out while the bubble is shown
        val overlay = currentLandscape().mainView().overlay()
        val fadeOut = overlay.alphaTween()
        fadeOut.setTarget(0f)
        fadeOut.setDuration(1000L)
        fadeOut.start()
        // When the bubble is dismissed, the landscape overlay fades back in over 2 s, unless the
        // HUD is already disposed.
        bubble.onDismiss().once(object : EventListener<Any> {
            override fun onEvent(e: Any) {
                if (isDisposed) return

                val tween = overlay.alphaTween()
                tween.setTarget(1f)
                tween.setDuration(2000L)
                tween.start()
            }
        })
        return bubble
    }

    /**
     * Dispatches clickEvent only when hasClicks flips, for example 0→1 or 1→0, and not for 1→2.
     */
    private fun updateClickCount(count: Int) {
        if (clickCount == count) return
        val wasClicks = hasClicks()
        clickCount = count
        if (wasClicks != hasClicks()) {
            clickEvent.dispatch(null)
        }
    }

    fun showMessage(text: String) {
        val bubble = createBubble(text)
        // The decrement is registered before the increment and play, so every finished bubble
        // lowers the count.
        bubble.onFinish().once(object : EventListener<Any> {
            override fun onEvent(e: Any) {
                updateClickCount(clickCount - 1)
            }
        })
        updateClickCount(clickCount + 1)
        bubble.play()
    }


    fun getWindow(): LandscapeFragmentBase {
        return window
    }

    override fun getDayIndex(): Int {
        return super.getDayIndex()
    }

    /**
     * Does nothing for an unchanged index. Otherwise it refreshes the lateinit controllers, so it
     * must not run before initControllers has set them.
     */
    override fun setDayIndex(dayIndex: Int) {
        if (super.getDayIndex() == dayIndex) {
            return
        }
        super.setDayIndex(dayIndex)
        liveButtonController.refresh()
        timeIndicatorController.refresh()
        inspectorFolderController.refresh()
        restoreLandscapeViewButtonController.refresh()
        precipitationChanceController.refresh()
        infoFlowController.refresh()
        reportWeatherButton.refreshVisibility()
    }

    fun removeGame() {
        // Calling this with no game added throws.
        val game = game ?: error("Required value was null.")
        removeChild(game)
        this.game = null
        invalidate()
    }

    fun addGame(game: GameView) {
        addChild(game)
        this.game = game
        invalidate()
        apply()
    }

    /**
     * The widget spans from viewOffset down to the horizon when the horizon lies below, otherwise
     * it takes the full height. A span shorter than 200 × scale is enlarged and shifted up by half
     * the shortfall, so its centre stays put. With scale 1 and a 150 span, y becomes 200 and viewY
     * drops by 25.
     */
    fun createHeartWidget(): HeartWidget {
        val viewWidth = width
        var y = height
        var viewY = viewOffset
        val mainView = currentLandscape().mainView()
        val container = mainView.content.getContainer()
        val p = Point()
        p.y = mainView.horizonY()
        container.localToGlobal(p, p)
        globalToLocal(p, p)
        val horizonY = p.y
        if (!java.lang.Float.isNaN(horizonY) && viewOffset < horizonY) {
            y = horizonY - viewY
        }

        val stage = this.stage ?: error("Required value was null.")
        val uiManager = stage.uiManager
        val scale = uiManager.scale()
        val targetHeight = 200 * scale
        if (y < targetHeight) {
            viewY -= (targetHeight - y) / 2
            y = targetHeight
        }
        val widget = HeartWidget(engine().ticker())
        widget.setSpriteName("Heart")
        widget.x = 0f
        widget.y = viewY
        widget.width = viewWidth
        widget.height = y

        val spriteFactory =
            GlCore.instance().coreTexturesRepo.atlas().spriteFactory ?: error("Required value was null.")
        val sprite = spriteFactory.create(widget.spriteName()) as Sprite
        // Scales particles so the sprite renders 20 × scale wide. A texture 80 wide at scale 2
        // gives 40 / 80 = 0.5, with a maximum of 1.0.
        val textureWidth = sprite.width.toFloat()
        val targetSize = scale * 20f
        val textureScale = targetSize / textureWidth
        widget.setParticleScale(textureScale)
        widget.setMaxParticleScale(widget.particleScale() * 2f)
        widget.setParticleAlpha(if (context().lighting.isDark()) 0.15f else 0.45f)
        widget.setLifetime(6000L)
        widget.setCount(7)
        return widget
    }

    /**
     * Settles a folder swipe. At exactly 0 or 1 the swipe is cancelled; otherwise the folder opens
     * when progress is past half. It then re-enables the panels disabled in updateInspectorLayout.
     */
    override fun onResume() {
        if (inspectorAnimating) {
            inspectorAnimating = false
            val t = inspectorFolderController.progress()
            if (t == 0f || t == 1f) {
                inspectorFolderController.cancelSwipe()
            } else {
                val open = t > 0.5f
                inspectorFolderController.finishSwipe(open)
            }
        }
        controlPanel().content().setInteractive(true)
        timePanel().surface().setInteractive(true)
    }

    override fun onUpdate(delta: Float) {
        timePanel().controller().animator().tick(delta)
        if (inspectorAnimating) {
            // Progress is start + delta − pointerOffset, clamped to 0..1. For example, start 0,
            // delta 0.3 and offset 0.1 give 0.2.
            val t = max(0f, folderOpenStart + delta - pointerOffset)
            inspectorFolderController.setProgress(min(1f, t))
        }
    }

    // The inspector folder follows the swipe only when it is shown and would change its open state.
    override fun updateInspectorLayout(pointerOffset: Float, invert: Boolean) {
        val stage = requireStage()
        this.pointerOffset = pointerOffset
        val isPortrait = stage.isPortraitOrientation
        val hasInfoTime = Device.isInfoSkyTime()
        // The info bar counts as present unless info sky time is on and the stage is in landscape
        // orientation.
        val hasInfoBar = !hasInfoTime || isPortrait
        val folder =
            inspectorFolderController.folder()
                ?: error("Required value was null.")
        // The folder counts as hidden when it is neither animating nor enabled in the HUD options.
        val infoFolderHidden =
            hasInfoBar && !(inspectorFolderController.isAnimating() || UiOptions.Hud.inspector.isVisible)
        // True when the swipe direction would change the folder's open state.
        val notSame = folder.isOpen != invert
        inspectorAnimating = hasInfoBar && notSame && !infoFolderHidden
        if (inspectorAnimating) {
            if (!invert) {
                inspectorFolderController.header().setExpandable(false)
            }
            folderOpenStart = if (folder.isOpen) 1f else 0f
            // A folder caught mid-animation resumes from its current progress instead of jumping
            // to 0 or 1.
            if (inspectorFolderController.isAnimating()) {
                folderOpenStart = inspectorFolderController.progress()
            }
            inspectorFolderController.startSwipe(invert)
        }
        // Panels stay non-interactive until onResume turns them back on.
        controlPanel().content().setInteractive(false)
        timePanel().surface().setInteractive(false)
    }

    /**
     * Marks the event consumed according to the handler's result. A null event fails the cast.
     */
    fun onDoubleTouch(event: Event?) {
        val consumed = landscapeView.callbacks().doubleTouchHandler().invoke()
        (event as Event).consumed = consumed
    }

    fun hasClicks(): Boolean {
        return clickCount != 0
    }

    /**
     * Created on the first call and reused afterwards.
     */
    protected fun getDirectionArrow(): DirectionArrow {
        return directionArrow ?: DirectionArrow().also {
            it.direction = 3
            directionArrow = it
        }
    }

    open fun setTouchInteractive(touch: Boolean) {
        touchBlocker.setInteractive(touch)
    }

    open fun setTouchEnabled(isEnabled: Boolean) {
        setTouchEnabledAt(isEnabled, 1)
    }

    /**
     * With offset 1 the blocker goes at the index just after the status bar; any other offset uses
     * the status bar's own index.
     */
    open fun setTouchEnabledAt(isEnabled: Boolean, offset: Int) {
        val children = children
        val childIndex = if (offset == 1) children.indexOf(statusBar()) + 1 else children.indexOf(
            statusBar()
        )
        DisplayUtil.toggleChild(this, touchBlocker, isEnabled, childIndex)
        touchBlocker.alpha = 0.5f
        invalidate()
    }

    /**
     * The first call creates a 250 ms tween and sets the status bar straight to y. Later calls
     * cancel any running tween and start again toward the new target. Repeating the same y is
     * ignored.
     */
    protected fun animateY(y: Float) {
        if (lastY == y) return
        lastY = y
        var tw = positionTween
        if (tw == null) {
            tw = TweenFactory.forY(statusBar())
            tw.setDuration(250L)
            positionTween = tw
            statusBar().y = y
        }
        tw.setTarget(y)
        if (tw.isRunning()) tw.cancel()
        tw.start()
    }

    override fun doPreload(preloadTask: Task) {
        super.doPreload(preloadTask)
        // The same function reference is removed again in doBeforeChildrenDispose.
        model().gestures().onDoubleTap.addCallback(this::onDoubleTouch)

        addChild(statusBar())

        copyrightBar = SocialLinkView(this)

        eventBox = BadgeContainer(landscapeView)

        installButton(SkinnedButton())

        val stageModel = model()
        stageModel.onLandscapeChange.add(landscapeChangeListener)

        val landscape = stageModel.landscape()
        landscape.onChange.add(refreshListener)
        // Stored so a later landscape swap or disposal can detach refreshListener from this exact
        // instance.
        this.landscape = landscape


        // Runs after the landscape subscriptions and before the debug and parallax panels are
        // created.
        initControllers()


        debugPanelController = DebugPanelController(landscapeView)
        debugPanelController.start()

        parallaxPanelController = ParallaxPanel(landscapeView)
        parallaxPanelController.attach()

        threadController.scheduler().start()
    }

    /**
     * Teardown that depends on preload, including the lateinit eventBox and panel controllers,
     * runs only when isLoaded.
     */
    override fun doBeforeChildrenDispose() {

        touchBlocker.dispose()
        val stageModel = model()
        stageModel.onLandscapeChange.remove(landscapeChangeListener)
        landscape?.let {
            it.onChange.remove(refreshListener)
            landscape = null
        }
        if (isLoaded) {
            stageModel.gestures().onDoubleTap.removeCallback(this::onDoubleTouch)
            hudController().stop()
            eventBox.dispose()
            bottomPanel().dispose()
            debugPanelController.stop()
            parallaxPanelController.detach()
        }
        super.doBeforeChildrenDispose()
    }
}
