/*
 * Builds and positions the phone HUD that sits over the landscape view. initControllers creates
 * the overlay controllers and adds their views to the swipeable container. doLayout then places
 * everything in one top-down pass: in portrait the top label, forecast view and time bar stack
 * from y = 0, and the inspector folder follows them. After that, a left column (location label,
 * time indicator, live button) and a right column (precipitation, restore-view, overflow menu,
 * report-weather) stack on running y values, and their lowest edge sets the container height and
 * the info flow position. Option changes reach updateListener on the Clock thread, which reapplies
 * the swipe lock and schedules invalidate on threadController; doBeforeChildrenDispose releases
 * the controllers and detaches the listeners.
 */
package app.phone

import app.AppWindow as LandscapeFragmentBase
import app.menu.MenuController
import app.menu.ToolbarController
import app.parallax.InspectorFolderController
import locale.Settings
import app.ui.overlay.AlarmPromptController
import app.ui.overlay.ForecastButton
import app.ui.overlay.HudOverlayView
import app.ui.overlay.InfoFlowController
import app.ui.overlay.LiveButtonController
import app.ui.overlay.LocationLabel
import app.ui.overlay.PrecipitationChanceWidget
import app.ui.overlay.ReportWeatherButton
import app.ui.overlay.RestoreViewButton
import app.ui.overlay.TimeIndicatorController
import widgets.TextLabel
import device.DeviceInfo
import kotlin.math.floor
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import app.ui.skin.IconButton as ImageButton
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Sprite
import core.BuildFlags
import core.Clock
import core.Log
import core.Task
import yo.lib.gl.ui.TemperatureIndicator
import yo.lib.gl.ui.inspector.phone.PhoneInspector
import yo.lib.mp.gl.core.GlCore as GlContext
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.UiOptions

class PhoneScreen(win: LandscapeFragmentBase) : HudOverlayView(win) {
    /**
     * Created on demand by doLayout, and only in landscape when host.screenMode is not 2 and
     * viewMode is 0. On dispose its click listener is detached and the field is cleared.
     */
    private var overflowMenu: ImageButton? = null
    /**
     * Subscribed to YoModel.options.onChange inside a Clock post in initControllers. It must fire
     * on the Clock thread, because applyTutorialState asserts that thread.
     */
    private val updateListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // Removal from onChange is itself posted during dispose, so a change can still arrive
            // after disposal; this check drops it.
            if (isDisposed) return
            applyTutorialState()
            // invalidate is handed to threadController rather than called here on the Clock
            // thread.
            threadController.post(object : Task {
                override fun run() {
                    this@PhoneScreen.invalidate()
                }
            })
        }
    }
    /**
     * A click only schedules the main menu's open callback on the Clock thread, so the menu opens
     * on a later turn of that thread rather than inside the click dispatch.
     */
    private val overflowMenuListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            Clock.getInstance().post {
                host.mainMenu.openCallback.invoke()
            }
        }
    }

    /**
     * Swiping between HUD pages is allowed once the tutorial is complete, and always on TV or
     * kiosk builds. The flag is read on the Clock thread, and the captured value is applied on
     * threadController.
     */
    private fun applyTutorialState() {
        Clock.getInstance().assertThread()
        val enabled = GeneralOptions.isTutorialComplete || (BuildFlags.isTv || (BuildFlags.isKiosk))
        threadController.post(object : Task {
            override fun run() {
                // The posted task can run after dispose, when container must no longer be touched.
                if (isDisposed) return
                container.setSwipeEnabled(enabled)
            }
        })
    }

    /**
     * Each controller field is assigned here, and doBeforeChildrenDispose disposes them only when
     * isInitialized is set. The order of the addChild calls below sets the stacking order,
     * earliest at the bottom.
     */
    override fun initControllers() {
        topLabel = TextLabel(host.gl.renderer)
        menuController = MenuController(host)
        toolbarController = ToolbarController(host)
        val timeIndicatorController = TimeIndicatorController(this)
        this.timeIndicatorController = timeIndicatorController
        val momentModel = host.landscape.momentModel
        val inspectorView = PhoneInspector(momentModel)
        val temperatureIndicator = TemperatureIndicator(momentModel)
        inspectorFolderController = InspectorFolderController(this, inspectorView, temperatureIndicator)

        infoFlowController = InfoFlowController(this)

        liveButtonController = LiveButtonController(this)

        precipitationChanceController = PrecipitationChanceWidget(this)

        restoreLandscapeViewButtonController = RestoreViewButton(this)

        reportWeatherButton = ReportWeatherButton(host)

        alarmPromptController = AlarmPromptController(this)

        // In the shown code this empty container serves only as a position marker: doLayout
        // inserts the inspector folder at its child index, which is below the top label, forecast
        // view, time bar and time indicator added after it.
        val p = Container()
        timeBarContainer = p
        container.addChild(p)
        container.addChild(topLabel)
        val forecastView = menuController.view
        container.addChild(forecastView)
        val timeBarView = toolbarController.view
        container.addChild(timeBarView)
        val timeIndicator = timeIndicatorController.ensureView()
        container.addChild(timeIndicator)

        // Page 1 is selected when the HUD is hidden and page 0 when it is shown.
        container.swipeController.setCurrentPage(if (!UiOptions.hud.isVisible) 1 else 0)

        // Deferred to the Clock thread because applyTutorialState asserts that thread. The
        // isDisposed check covers a dispose that lands before the post runs.
        Clock.getInstance().post {
            if (isDisposed) return@post
            applyTutorialState()
            YoModel.options.onChange.add(updateListener)
        }
    }

    /**
     * Skipped entirely when initControllers never ran, because the controller fields would not be
     * assigned yet.
     */
    override fun doBeforeChildrenDispose() {
        if (isInitialized) {
            topLabel.dispose()
            menuController.dispose()
            toolbarController.dispose()
            timeIndicatorController.dispose()
            inspectorFolderController.dispose()
            infoFlowController.dispose()
            liveButtonController.dispose()
            precipitationChanceController.dispose()
            restoreLandscapeViewButtonController.dispose()
            reportWeatherButton.dispose()
            // The tap listener is attached only when the label was interactive at creation, so it
            // is removed only if it is present.
            locationLabel?.let { info ->
                if (info.onTap.hasListener(timeChangeListener)) info.onTap.removeListener(timeChangeListener)
                info.dispose()
            }
            // Removed on the same Clock thread where it was added. Events that arrive in the
            // meantime are ignored by updateListener's isDisposed check.
            Clock.getInstance().post {
                YoModel.options.onChange.remove(updateListener)
            }
            overflowMenu?.let {
                it.onClick.remove(overflowMenuListener)
                overflowMenu = null
            }
        }

        // The base class teardown runs after this screen's own controllers are released.
        super.doBeforeChildrenDispose()
    }

    /**
     * Positions every HUD element and runs in a single pass. The tracked values are y (bottom of
     * the top bars), top2 and labelY (left column), rightY (right column) and maxBottom (lowest
     * edge so far).
     */
    override fun doLayout() {
        val mirrorLayout = Settings.isRtl
        val stage = host.gl.stage
        checkNotNull(stage)
        val landscapeModel = host.landscape
        val hudVisible = UiOptions.hud.isVisible
        val uiManager = stage.uiManager
        val uiScale = uiManager.scale

        val w = width
        val h = height
        // Layout can run before the view has a size. NaN or zero dimensions are logged and the
        // pass is skipped.
        if (w.isNaN() || h.isNaN() || w == 0f || h == 0f) {
            Log.info("AppPhoneScreen.doLayout(), width=" + width + ", height=" + height)
            return
        }

        // With uiScale 2, offset is 8 (the vertical gap between stacked items) and sideMargin is 4
        // (the inset from the screen edges).
        val offset = 4 * uiScale
        val sideMargin = 2 * uiScale
        spacing = offset
        horizontalMargin = sideMargin

        // fill entire screen
        if (touchBlocker.parent != null) {
            touchBlocker.setSize(width, height)
        }

        val topLabel = this.topLabel
        // The top label appears only in portrait and outside viewMode 2. With uiScale 1.5 its
        // height is floor(84.0) = 84.
        val isTopLabelVisible = stage.isPortraitOrientation && !(viewMode == 2)
        topLabel.isVisible = isTopLabelVisible

        var y = 0f
        if (isTopLabelVisible) {
            topLabel.x = 0f
            topLabel.y = Math.floor(y.toDouble()).toFloat()
            topLabel.setSize(w, Math.floor(56.0 * uiScale).toFloat())
            y += topLabel.height
        }

        val isForecastVisible = !(viewMode == 2)
        val forecastView = menuController.view
        forecastView.isVisible = isForecastVisible
        // The width is set before validate, so the validated height matches the current width
        // before it is added to y.
        if (isForecastVisible) {
            menuController.viewModel.setPortrait(stage.isPortraitOrientation)
            forecastView.width = w
            forecastView.validate()
            forecastView.x = 0f
            forecastView.y = Math.floor(y.toDouble()).toFloat()
            y += forecastView.height
        }

        val isTimeBarVisible = stage.isPortraitOrientation && viewMode != 2
        val timeBarView = toolbarController.view
        timeBarView.isVisible = isTimeBarVisible
        if (isTimeBarVisible) {
            timeBarView.width = w
            timeBarView.validate()
            timeBarView.x = 0f
            timeBarView.y = Math.floor(y.toDouble()).toFloat()
            y += timeBarView.height
        }

        // In viewMode 2 content starts at h - w, for example 1920 - 1080 = 840, which leaves a
        // square area below. Otherwise it starts under the stacked bars at y.
        var contentTop = if (viewMode == 2) h - w else y

        val top = contentTop.toInt()
        // top2 is the next free y of the left column. It starts one offset below contentTop.
        val folderY = contentTop + offset
        var top2 = folderY.toInt()

        val folderView = inspectorFolderController.folder
        // The folder is attached on the first layout, at the child index held by timeBarContainer.
        if (folderView.parent == null) {
            val index = container.children.indexOf(timeBarContainer)
            DisplayUtil.insertChild(container, folderView, true, index)
        }
        if (wasResized) {
            folderView.wasRotated()
        }
        folderView.isVisible = true
        // The folder accepts touches when the HUD is hidden or the screen is in portrait, and
        // never in viewMode 2.
        folderView.isInteractive = (!hudVisible || stage.isPortraitOrientation) && (viewMode != 2)
        val currentView = folderView.fullView
        currentView.crumbBarVisible = (viewMode != 2)
        currentView.apply()

        val indicatorExpandable = (stage.isPortraitOrientation && viewMode == 0) && hudVisible
        val indicator = inspectorFolderController.temperatureIndicator
        indicator.expandable = indicatorExpandable
        indicator.validate()

        folderView.width = w
        val stageHorizontalMargin = sideMargin.toInt()
        folderView.stageHorizontalMargin = stageHorizontalMargin
        folderView.validate()
        folderView.x = 0f
        folderView.y = folderY
        val folderBottom = folderView.y + folderView.height
        // An open folder pushes both the left column and contentTop below itself. A closed folder
        // leaves them where they were.
        if (folderView.isOpen) {
            top2 = (folderBottom + offset).toInt()
            contentTop = folderBottom
        }

        // The container's content inset uses the top before the folder is counted. Demo builds add
        // 150·uiScale in portrait or 120·uiScale in landscape, for example 300 at uiScale 2 in
        // portrait.
        var contentTopInset = top
        if (BuildFlags.isDemo) {
            contentTopInset += ((if (stage.isPortraitOrientation) 150 else 120) * uiScale).toInt()
        }

        container.setContentTop(contentTopInset)

        // infoY and maxBottom start at the folder's bottom. rightY starts one offset lower for the
        // right column.
        var infoY = folderBottom.toInt()
        var maxBottom = infoY.toFloat()
        val mode = viewMode
        var rightY = (folderBottom + offset).toInt()

        // The location label shows in viewMode 2 or in landscape, and is hidden otherwise.
        val isInfoVisible = !(mode != 2 && stage.isPortraitOrientation)

        // Created once, the first time it is needed. Its interactivity and tap listener are
        // decided only at that moment, from the viewMode of that pass.
        if (isInfoVisible && locationLabel == null) {
            val infoLabel = LocationLabel(host)
            infoLabel.minWidth = 20 * uiScale
            infoLabel.height = 32 * uiScale
            infoLabel.isInteractive = viewMode == 0
            if (infoLabel.isInteractive) {
                infoLabel.onTap.addListener(timeChangeListener)
            }
            container.addChild(infoLabel)
            locationLabel = infoLabel
        }
        var labelY = top2.toFloat()
        val locationLabel = this.locationLabel
        if (locationLabel != null) {
            locationLabel.isVisible = isInfoVisible
            if (isInfoVisible) {
                val text = locationLabel.txt
                val theme = uiManager.theme
                checkNotNull(theme)
                text.setStyle(theme.textStyle)
                val x = floor(sideMargin.toDouble()).toFloat()
                locationLabel.validate()
                locationLabel.x = floor(x.toDouble()).toFloat()
                locationLabel.y = labelY
                locationLabel.setBaseY(labelY)
                // After the label, the left column continues one offset below it.
                labelY += locationLabel.height + offset
                top2 = labelY.toInt()
                locationLabel.apply()
            }
        }

        val timeIndicator = timeIndicatorController.ensureView()
        timeIndicator.isVisible = true
        timeIndicator.validate()
        // With the folder closed, the time indicator sits at labelY and its bottom becomes infoY.
        // With it open, labelY goes back to the bottom of the top bars.
        if (!folderView.isOpen) {
            infoY = (timeIndicator.height + labelY).toInt()
            val bottom = infoY.toFloat()
            if (bottom > maxBottom) {
                maxBottom = bottom
            }
        } else {
            labelY = y
        }

        val indicatorX: Float
        // With the HUD shown and the folder open, the indicator is moved off-screen to the left:
        // at width 100 and uiScale 2 it goes to x = -160.
        if (hudVisible && folderView.isOpen) {
            indicatorX = -timeIndicator.width - 30 * uiScale
        } else {
            if (mirrorLayout) {
                // In right-to-left layout, maxOf keeps top2 from moving up if the location label
                // already pushed it lower.
                top2 = maxOf(top2, (infoY + offset).toInt())
            } else {
                top2 = (infoY + offset).toInt()
            }
            indicatorX = sideMargin
        }

        timeIndicator.x = indicatorX.toInt().toFloat()
        timeIndicator.y = labelY.toInt().toFloat()

        val statusBar = statusBarController.view
        if (statusBar.parent == null) {
            container.addChild(statusBar)
        }

        val centerX = w / 2
        // The status bar is centred on the screen's midpoint and anchored at contentTop, which is
        // the folder's bottom when the folder is open.
        statusBarController.layout(centerX.toInt(), contentTop)

        // Shown only in viewMode 2 when the displayed moment is not live. It is placed one offset
        // below the lowest item so far.
        val isForecastButtonVisible = viewMode == 2 && !landscapeModel.momentModel.moment.isLive()

        if (isForecastButtonVisible && forecastButton == null) {
            val newButton = ForecastButton()
            container.addChild(newButton)
            forecastButton = newButton
        }
        val forecastButton = this.forecastButton
        if (forecastButton != null) {
            forecastButton.isVisible = isForecastButtonVisible
            if (isForecastButtonVisible) {
                val xf = floor(sideMargin.toDouble()).toFloat()
                val yf = floor(maxBottom.toDouble() + offset).toFloat()
                forecastButton.validate()
                forecastButton.x = floor(xf.toDouble()).toFloat()
                forecastButton.y = yf
                maxBottom = yf + forecastButton.height
                forecastButton.apply()
            }
        }

        // x2 starts as the left margin. If the overflow menu is laid out, x2 takes the menu's x,
        // and in right-to-left layout the report button uses that value.
        var x2 = floor(sideMargin.toDouble()).toFloat()

        val liveButtonView = liveButtonController.view
        val liveButton = liveButtonController.button

        if (liveButtonView.parent == null) {
            container.addChild(liveButtonView)
        }
        liveButtonView.validate()

        // The live button slides between these two x values. When hidden it sits 3·uiScale past
        // the edge: in left-to-right layout with a button 100 wide and uiScale 2, hiddenX is -106.
        liveButtonController.visibleX = if (mirrorLayout) (width - liveButton.width - sideMargin).toInt() else x2.toInt()
        liveButtonController.hiddenX = (if (mirrorLayout) (width + 3 * uiScale) else (-liveButton.width - 3 * uiScale)).toInt()
        liveButtonController.updateVisibility()

        val liveY = top2.toFloat()
        liveButtonView.y = liveY.toInt().toFloat()
        // liveBottom includes one trailing offset. The overflow menu also uses it to raise
        // maxBottom.
        val liveBottom = (liveButtonView.height + liveY + offset).toInt().toFloat()
        if (liveBottom > maxBottom) {
            maxBottom = liveBottom
        }

        val precipitationChanceLabel = precipitationChanceController.container
        // The right-column items (precipitation, restore button, report button) are laid out only
        // while visible, and each one advances rightY by its height plus offset.
        if (precipitationChanceLabel.isVisible) {
            if (precipitationChanceLabel.parent == null) {
                container.addChild(precipitationChanceLabel)
            }
            precipitationChanceLabel.validate()

            precipitationChanceLabel.x = (if (mirrorLayout) x2.toInt() else (width - precipitationChanceLabel.width - sideMargin).toInt()).toFloat()

            val y1 = rightY.toFloat()
            precipitationChanceLabel.y = y1
            rightY = (y1 + precipitationChanceLabel.height + offset).toInt()
            val bottom = rightY.toFloat()
            if (bottom > maxBottom) {
                maxBottom = bottom
            }
        }

        val restoreViewButton = restoreLandscapeViewButtonController.view
        if (restoreLandscapeViewButtonController.shown) {
            if (restoreViewButton.parent == null) {
                container.addChild(restoreViewButton)
            }
            restoreViewButton.validate()

            restoreLandscapeViewButtonController.setVisibleX(if (mirrorLayout) x2.toInt() else (width - restoreViewButton.width - sideMargin).toInt())
            // When hidden, the restore button sits fully outside the screen on the side it slides
            // from.
            restoreLandscapeViewButtonController.setHiddenX((if (mirrorLayout) -restoreViewButton.width else width).toInt())

            val y1 = rightY.toFloat()
            restoreViewButton.y = y1
            rightY = (y1 + restoreViewButton.height + offset).toInt()
            val bottom = rightY.toFloat()
            if (bottom > maxBottom) {
                maxBottom = bottom
            }
        }

        // In landscape the info flow aligns with the live button. In portrait viewOffset is set
        // below, from maxBottom.
        if (!stage.isPortraitOrientation) {
            this.viewOffset = liveY
        }

        val isOverflowVisible = !stage.isPortraitOrientation && host.screenMode != 2 && (viewMode == 0)
        var menu = overflowMenu
        if (isOverflowVisible) {
            if (menu == null) {
                menu = ImageButton()
                val textureAtlas = GlContext.getInstance().uiAtlas
                menu.onClick.add(overflowMenuListener)
                container.addChild(menu)

                menu.setIcon(Sprite(textureAtlas.getTexture("ic_more_vert_white_24dp"), false))
                menu.setHorizontalPadding(offset)
                menu.setVerticalPadding(offset)
                this.overflowMenu = menu
            }
            menu.validate()
            val y1 = rightY.toFloat()
            // maxBottom rises to at least the larger of the menu's top and liveBottom. The menu's
            // own height only advances rightY.
            maxBottom = maxOf(maxOf(y1, liveBottom).toInt().toFloat(), maxBottom)
            rightY = (menu.height + y1 + offset).toInt()

            x2 = w - sideMargin - menu.width
            menu.x = x2.toInt().toFloat()
            menu.y = y1.toInt().toFloat()
        }
        // When the overflow menu is no longer needed it is hidden but stays in the container.
        if (menu != null) {
            menu.isVisible = isOverflowVisible
        }

        val button = reportWeatherButton
        if (button.isVisible) {
            if (button.parent == null) {
                container.addChild(button)
            }

            button.validate()
            button.x = (if (!mirrorLayout) (width - button.width - sideMargin) else x2)
            val y1 = rightY.toFloat()
            button.y = y1
            rightY = (y1 + button.height + offset).toInt()
            val bottom = rightY.toFloat()
            if (bottom > maxBottom) {
                maxBottom = bottom
            }
        }

        val notificationBar = notificationController.view
        // The notification bar spans the full width at the current rightY but does not advance
        // rightY. Only maxBottom counts it.
        if (notificationBar != null && notificationBar.isVisible) {
            notificationBar.x = 0f
            notificationBar.y = rightY.toFloat()
            notificationBar.width = width

            val bottom = (rightY + (notificationBar.height + offset).toInt()).toFloat()
            if (bottom > maxBottom) {
                maxBottom = bottom
            }
        }

        if (stage.isPortraitOrientation) {
            this.viewOffset = maxBottom
        }

        val infoFlowY = this.viewOffset

        val infoFlowView = infoFlowController.view
        if (infoFlowView.parent == null) {
            container.addChild(infoFlowView)
        }

        // The info flow starts at viewOffset. panelBottom tracks its bottom so that the parallax
        // panel can sit 12·uiScale below it.
        infoFlowController.layoutAt(infoFlowY)
        var panelBottom = infoFlowY + infoFlowController.view.height

        val parallaxPanel = parallaxPanelController.panel
        if (parallaxPanel != null && parallaxPanel.isVisible) {
            parallaxPanel.x = 0f
            parallaxPanel.y = 12 * uiScale + panelBottom
            panelBottom += parallaxPanel.height + offset
        }

        // The swipe container's height is the lowest HUD element found above.
        container.setSize(width, maxBottom)

        // copyrightBar
        val doCopyright = stage.isPortraitOrientation && !GeneralOptions.isImmersiveMode && !BuildFlags.isTv && !BuildFlags.isKiosk
        val copyrightBar = this.copyrightBar
        if (copyrightBar.parent == null) {
            copyrightBar.height = 22 * uiScale
            addChild(copyrightBar)
        }
        copyrightBar.isVisible = doCopyright && viewMode == 0
        val footerHeight: Float
        if (doCopyright) {
            copyrightBar.width = w
            copyrightBar.validate()
            copyrightBar.x = 0f
            copyrightBar.y = floor(h.toDouble() - copyrightBar.height).toFloat()
            footerHeight = copyrightBar.height
        } else {
            footerHeight = 0f
        }

        val isMonitorVisible = DebugOptions.isNanoMonitorVisible
        val monitorView = nanoMonitor
        if (isMonitorVisible && monitorView.parent == null) {
            addChild(monitorView)
        }
        monitorView.isVisible = isMonitorVisible
        if (isMonitorVisible) {
            monitorView.validate()
            // When shown, the monitor starts at the lower of liveY + offset and mid-screen, and
            // panelBottom moves there, so the alarm prompt is then placed relative to the monitor.
            panelBottom = Math.max(liveY + offset, h / 2)
            monitorView.y = panelBottom
        }

        if (alarmPromptController.isEnabled) {
            val alarmView = alarmPromptController.view
            if (alarmView.isVisible) {
                if (alarmView.parent == null) {
                    addChild(alarmView)
                }
                if (alarmView.isVisible) {
                    alarmView.validate()
                    val promptX = (centerX - alarmView.width / 2).toInt().toFloat()
                    // The prompt sits a quarter of the way down the free space between panelBottom
                    // and the footer. With h 2000, footer 44, panelBottom 800 and height 200, y =
                    // 956/4 + 800 = 1039, never above panelBottom + offset.
                    val promptY = (h - footerHeight - panelBottom - alarmView.height) / 4f + panelBottom
                    val minY = panelBottom + offset
                    val alarmY = if (promptY <= minY) minY else promptY
                    alarmView.x = promptX
                    alarmView.y = alarmY.toInt().toFloat()
                }
            } else {
                // A hidden prompt is removed from its parent instead of just being made invisible.
                val parent = alarmView.parent
                if (parent != null) {
                    parent.removeChild(alarmView)
                }
            }
        }

        val footerTop = 0f
        val y2 = footerTop + h - footerHeight // attach to bottom

        // The event box requires haveFun to be enabled and is hidden on tablets in landscape.
        // start runs only when the box is first attached.
        val isEventBoxVisible = !(DeviceInfo.isTablet() && !stage.isPortraitOrientation) &&
            GeneralOptions.haveFun.isEnabled

        val eventBox = this.eventBox
        if (isEventBoxVisible && eventBox.parent == null) {
            addChild(eventBox)
            eventBox.start()
        }
        eventBox.isVisible = isEventBoxVisible
        if (isEventBoxVisible) {
            eventBox.validate()
            eventBox.y = y2 - eventBox.height
        }

        val swipeTopHeight: Float
        // In portrait the top 260·uiScale of the swipe area is set as its top height. In landscape
        // it is 0.
        if (stage.isPortraitOrientation) {
            swipeTopHeight = 260 * uiScale
        } else {
            swipeTopHeight = 0f
        }

        swipeArea.setTopHeight(swipeTopHeight)

        swipeArea.setMaxOffset((273 * uiScale).toInt())

        val landscapeControllerView = landscapeController.view

        val fullHeight = h.toInt() - 2 * footerTop
        val viewHeight = if (viewMode == 0) fullHeight - footerHeight else fullHeight

        landscapeControllerView.setBounds(footerTop, footerTop, width, viewHeight)

        landscapeControllerView.apply()

        // Bounds changed outside the normal draw path, so a new frame is requested.
        host.gl.renderer.requestRender()

        val game = this.game
        if (game != null) {
            game.setBounds(0f, 0f, w, h)
        }

        // In debug builds the arrow is attached together with the event box and placed directly
        // below the landscape view, 82·uiScale tall.
        if (BuildFlags.isDebug) {
            val directionArrow = getDirectionArrow()
            DisplayUtil.setChildAdded(this, directionArrow, isEventBoxVisible)
            if (isEventBoxVisible) {
                ColorTransformUtil.setColor(directionArrow.requestColorTransform(), 0, 1f)
                directionArrow.applyColorTransform()
                directionArrow.setSize(w.toInt(), (uiScale * 82f).toInt())
                directionArrow.x = 0f
                directionArrow.y = landscapeControllerView.y + landscapeControllerView.height
            }
        }
    }
}
