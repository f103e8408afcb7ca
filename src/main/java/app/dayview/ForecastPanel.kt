/*
 * Shows a horizontally swipeable strip of day tiles for a Location, one tile per local day counted
 * from the forecast's today date, and keeps the selected tile in step with the shared moment.
 * Location, option, setting and date-change events call update or clearTiles plus invalidateAll.
 * doLayout then sizes tiles from the panel width, rebuilds them through layoutTiles from a
 * reusable pool, and configures the SwipeController, whose scroll events shift scrollContent and
 * hide tiles outside the viewport. Moment changes run updateSelection, which underlines the
 * matching tile, may scroll to it and refreshes focus and margins. Listeners are attached in
 * doInit and doStageAdded and detached in doDispose and doStageRemoved, and a timer re-runs update
 * just after each local midnight.
 */
package app.dayview

import android.view.KeyEvent
import core.BuildFlags
import device.DeviceInfo
import layout.HorizontalLayout
import locale.Settings
import options.Options
import rs.lib.mp.color.FloatColor
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.UiControl as Control
import rs.lib.mp.gl.ui.SwipeController
import rs.lib.mp.pixi.Quad as ColorBox
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RsKeyEvent
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextureUtil
import rs.lib.mp.time.Moment
import rs.lib.mp.ui.LayoutContainer
import time.DateUtils
import time.Timer as LiveTimer
import yo.lib.mp.gl.core.GlCore
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import kotlin.math.floor

class ForecastPanel(val location: Location): Control() {
    /**
     * Tile whose underline is currently hidden to mark the selection; kept in step with
     * selectedIndex, and null when no tile matches the moment.
     */
    private var selectedTile: DayTile? = null
    /**
     * Number of whole tiles that fit the panel width, recomputed by doLayout and passed to the
     * swipe controller.
     */
    private var visibleTileCount = 0
    private var tileWidth = 0f
    private lateinit var liveDateChangeTimer: LiveTimer
    private var contentWidth = 0f
    private var focusHighlight: ColorBox? = null
    /**
     * Lets key handling and focus hand-off run even while the panel itself is not focused, so the
     * setter re-evaluates the key listener at once.
     */
    var focusRequested = false
        set(value) {
            field = value
            updateFocusKeyListener()
        }
    private var focusKeyListening = false
    lateinit var tileHolder: Control
    /**
     * When true, doLayout shows exactly visibleTileCount tiles at full width with no half-tile
     * start offset.
     */
    var fitAllTiles = false
    var columns: Int = 0
    var tileSpacing = 0
    private var focusFrame: TimeBar? = null
    private lateinit var swipeController: SwipeController
    /**
     * Turning this on scrolls to the current selection immediately rather than waiting for the
     * next selection change.
     */
    var scrollToSelected = false
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                scrollToSelectedTile()
            }
        }
    private var forecastDayCount = 0
    private var pageCount = 0
    private var todayDate = 0L
    private var leftMargin: ColorBox? = null
    private var rightMargin: ColorBox? = null
    private var selectedIndex = -1
    /**
     * Tiles whose index is at or after this value and still inside the forecast day count are
     * marked limited; -1 disables the marking. A change drops all tiles so the next layout
     * rebuilds them.
     */
    var rangeStartIndex = -1
        set(value) {
            if (field == value) return
            field = value
            invalidateAll()
            clearTiles()
        }

    val moment = Moment()
    /**
     * Every DayTile ever created stays here, so tiles removed by clearTiles are reused by index
     * instead of being rebuilt.
     */
    private val tilePool = ArrayList<Control>()
    /**
     * Nesting is viewport > scrollContent > content > tileContainer; only scrollContent's x moves
     * when swiping.
     */
    private val viewport = Container()
    private val scrollContent = Container()
    private val content = Container()
    private val tileContainer: Control

    var weatherIcon = Sprite(TextureUtil.findTexture(GlCore.getInstance().uiAtlas, "weather_icon"))

    /**
     * Registered on the stage only while the panel is focused or focus is requested. Left goes
     * through handleKeyPress, which may leave the panel, while right always advances one day; both
     * consume the event.
     */
    private val keyListener = EventListener<Any> { e ->
        e as RsKeyEvent

        val keyCode = e.keyCode
        if (e.action == RsKeyEvent.ACTION_DOWN) when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                handleKeyPress(e)
                e.consumed = true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                advanceDayByOne()
                e.consumed = true
            }
        }
    }

    var backgroundTint = FloatColor()

    var backgroundAlpha: Float = 0.5f

    var panelHeight: Float = 150f

    init {
        name = "ForecastPanel"
        isInteractive = true
        isFocusable = true
        addChild(viewport)
        viewport.addChild(scrollContent)
        scrollContent.addChild(content)
        content.name = "content"
        val layout = HorizontalLayout().apply {
            autoSize = true
            setGap(0f)
        }

        tileContainer = LayoutContainer(layout).apply {
            setClipping(false)
        }
        tileContainer.name = "tileContainer"
        content.addChild(tileContainer)
    }

    /**
     * Makes tileContainer hold exactly pageCount tiles, child i showing todayDate plus i days, and
     * records the summed width for margin placement.
     */
    private fun layoutTiles() {
        val timeZone = location.requireInfo().timeZone
        val n = pageCount
        var localDay = todayDate
        val tileContainer = tileContainer
        // A count of 0 or -1 skips trimming, so surplus children are left in place.
        if (n != -1 && n != 0) {
            while(tileContainer.children.size > n) {
                tileContainer.removeChild(tileContainer.children[tileContainer.children.size - 1])
            }
        }

        // Margins are built once, only when enabled, and sit in content beside tileContainer.
        if (leftMargin == null && marginsEnabled) {
            leftMargin = createMargin().apply {
                name = "leftMargin"
                setHeight(tileContainer.getHeight())

                content.addChild(this)
            }
            rightMargin = createMargin().apply {
                name = "rightMargin"
                setHeight(tileContainer.getHeight())

                content.addChild(this)
            }
            updateColor()
        }
        var tilePivot = 0f
        for (i in 0 until n) {
            val tile: DayTile
            // Reuse order is the existing child, then the pool entry at the same index, then a new
            // tile; setToday is applied only when a tile is first created.
            if (i < tileContainer.children.size) {
                tile = tileContainer.children[i] as DayTile
            } else {
                if (i < tilePool.size) {
                    tile = tilePool[i] as DayTile
                } else {
                    tile = DayTile(this)
                    tile.setToday(i == 0)
                    tile.isVisible = false
                    tilePool += tile
                }
                tileContainer.addChild(tile)
            }
            // Widths are cut at whole-pixel boundaries of a running float pivot so they add up
            // without drift. With tileWidth 90.5, tile 0 gets floor(90.5)-0 = 90 and tile 1 gets
            // floor(181)-floor(90.5) = 91.
            val roundedWidth = (floor((tilePivot + tileWidth).toDouble()) - floor(tilePivot.toDouble())).toInt()
            tile.setHighlighted(i == 0)
            tile.setBlocked(i == n - 1)
            tile.setWidth(roundedWidth.toFloat())
            tilePivot += tileWidth
            tile.setHeight(tileContainer.getHeight())
            // Limited when rangeStartIndex <= i < forecastDayCount, and never when the range is
            // -1.
            tile.setLimited(rangeStartIndex != -1 && i >= rangeStartIndex && i < forecastDayCount)
            val moment = tile.moment
            moment.setTimeZone(timeZone)
            moment.setLocalDay(localDay)
            // Locking the local time keeps each tile's moment on its assigned day after commit.
            moment.setLocalLock(true)
            moment.commit()
            tile.requestUpdate()
            tile.validate()
            localDay += 86400000L
        }

        // Unrounded total width, so the right margin's floor lands on the same pixel as the end of
        // the last tile.
        contentWidth = tilePivot
        layoutMargins()

        tileContainer.invalidate()
        tileContainer.validate()
        updateAllTileVisibility()
    }

    /**
     * Stopping first leaves a single pending delay each time update runs.
     */
    private fun updateLiveDateTimer() {
        liveDateChangeTimer.stop()
        val delay = computeNextUpdateDelay(DateUtils.getLocalNow(moment.getTimeZone()))
        liveDateChangeTimer.setDelay(delay)
        liveDateChangeTimer.start()
    }

    private val timerListener = EventListener<Event> { update() }

    /**
     * Maps the moment's local day to a tile index and moves the underline. For example, a moment
     * two days from todayDate selects tile 2, while a day outside 0..pageCount-1 clears the
     * selection.
     */
    private fun updateSelection() {
        val index = computeSelectedIndex()
        val i = selectedIndex
        // Nothing to do when the same valid index is already selected.
        if (i != -1 && i == index) return
        var checkedIndex = if (index != -1) index else -1
        var newTile: DayTile? = null
        if (checkedIndex != -1 && tileContainer.children.size != 0) {
            newTile = tileContainer.children[checkedIndex] as DayTile
        }
        if (selectedTile == newTile) return
        // The previous tile gets its underline back before the new one hides its own.
        selectedTile?.let { it.setUnderlineHidden(false) }
        if (newTile != null) {
            newTile.setUnderlineHidden(true)
        } else {
            // With no tiles present the index falls back to -1, so the next call does not hit the
            // early return and can select once tiles exist.
            checkedIndex = -1
        }
        selectedTile = newTile
        selectedIndex = checkedIndex

        if (newTile != null && scrollToSelected) scrollToSelectedTile()
        updateFocusHighlight()
    }

    /**
     * Tiles being pressed are skipped, so their visibility does not flip in the middle of a touch.
     */
    private fun updateAllTileVisibility() {
        val tileContainer = tileContainer
        val n = pageCount
        for (i in 0 until n) {
            val tile = tileContainer.getChildAt(i) as DayTile
            if (tile.isPressed()) continue
            updateTileVisibility(tile)
        }
    }

    /**
     * Only detaches children; the tiles stay in tilePool for reuse by layoutTiles.
     */
    private fun clearTiles() {
        val tileContainer = tileContainer
        while (tileContainer.children.size != 0) {
            tileContainer.removeChild(tileContainer.children[tileContainer.children.size - 1])
        }
    }

    fun onTileFocused(tile: DayTile) {
        scrollToSelectedTile()
    }

    /**
     * Width equals tileSpacing; layoutTiles then replaces the height with the tile container's
     * height.
     */
    private fun createMargin(): ColorBox {
        val margin = ColorBox()
        margin.setSize(tileSpacing.toFloat(), 40f)
        return margin
    }

    private fun getForecastDayCount(): Int {
        val forecast = location.weather.forecast
        val forecastDayCount: Int = forecast.findForecastDayCount()
        return forecastDayCount
    }

    var marginsEnabled = true

    var shortForecast: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidateAll()
            clearTiles()
        }

    // Time left until one second past the start of the next day
    private fun computeNextUpdateDelay(timeMs: Long): Long {
        // For example, at 23:30:00 local time this yields 30 minutes plus 1000 ms.
        val startOfTomorrowMs = DateUtils.getStartOfDay(timeMs) + 86400000L
        return startOfTomorrowMs - timeMs + 1000
    }

    /**
     * Any result below 0 or above pageCount - 1 becomes -1. With pageCount 7, offsets 0 to 6 pass
     * and 7 gives -1.
     */
    private fun computeSelectedIndex(): Int {
        val dayIndex = DateUtils.daysBetween(moment.getLocalDay(), todayDate)
        return when {
            dayIndex < 0 -> -1
            dayIndex > pageCount - 1 -> -1
            else -> dayIndex.toInt()
        }
    }

    companion object {
        private val tmpRect = Rectangle()
    }

    /**
     * Rounds the scroll offset down to a whole pixel, then re-culls tiles against the new
     * position.
     */
    private fun reflectScrollX(x: Float) {
        scrollContent.setX(floor(x.toDouble()).toFloat())
        updateAllTileVisibility()
    }

    /**
     * In left-to-right layouts the left margin ends at x 0 and the right margin starts at the
     * floored content width; right-to-left layouts position both relative to tileContainer's x.
     * The right margin is assumed to exist whenever the left one does, because layoutTiles creates
     * them together.
     */
    private fun layoutMargins() {
        val rtl = Settings.isRtl
        val left = leftMargin ?: return
        val leftX = floor(-left.getWidth().toDouble()).toFloat()
        left.setX(if (rtl) tileContainer.getX() - tileContainer.getWidth() - floor(left.getWidth().toDouble()).toFloat() else leftX)
        val rightX = floor(contentWidth.toDouble()).toFloat()
        val right = rightMargin ?: error("Required value was null.")
        right.setX(if (rtl) tileContainer.getX() else rightX)
    }

    private fun updateFocusHighlight() {
        val tile = selectedTile
        val uiManager = requireStage().getUiManager()
        val scale = uiManager.getScale()
        val focusHighlight = focusHighlight
        if (focusHighlight != null) {
            focusHighlight.isVisible = tile != null
            if (tile != null) {
                val height = (2 * scale).toInt()
                focusHighlight.setX(tile.getX() - tile.paddingLeft)
                focusHighlight.setY((height - height).toFloat())
                focusHighlight.setSize(
                    tile.getWidth() + tile.paddingLeft + tile.paddingRight,
                    height.toFloat()
                )
            }
        }

        layoutMargins()

        // Focus goes to the selected tile when there is one; the panel takes focus itself only
        // when no tile is selected and focus was requested.
        if (isFocused || focusRequested) {
            val tile = selectedTile
            if (tile != null) {
                tile.isFocused = true
            } else if (focusRequested) {
                isFocused = true
            }
            focusFrame?.update()
        }
    }

    /**
     * Otherwise the moment moves back one local day. When the moment is already live, a fresh
     * press (repeat count 0) moves navigation left out of the panel. A held key instead stops at
     * the live day, so it cannot leave the panel by auto-repeat.
     */
    private fun handleKeyPress(event: RsKeyEvent) {
        // Stepping back to tomorrow or earlier counts as reaching the live day.
        val startOfTomorrowMs = DateUtils.getStartOfDay(DateUtils.getLocalNow(moment.getTimeZone())) +
            86400000L
        val prevDayMs = moment.getLocalTimeMs() - 86400000L
        if (prevDayMs <= startOfTomorrowMs) {
            if (moment.isLive() && event.repeatCount == 0) {
                val navigation = requireStage().getUiManager().getNavigation()
                    ?: throw IllegalStateException("Required value was null.")
                navigation.moveLeft()
            } else {
                moment.goLive()
                moment.apply()
            }
        } else {
            moment.setLocalDay(prevDayMs)
            moment.commit()
        }
    }

    /**
     * A missing location id is an error, while missing info just defers work until a later change;
     * otherwise the panel recomputes today and the day count and schedules a full relayout.
     */
    private fun update() {
        if (location.getId() == null) throw RuntimeException("locationId is null")
        if (location.getInfo() == null) return
        updateLiveDateTimer()
        todayDate = location.weather.forecast.createTodayDate()
        forecastDayCount = getForecastDayCount()
        invalidateAll()
    }

    private val emptyListener = object : EventListener<Any> {
        override fun onEvent(e: Any) {
        }
    }

    private val swipeListener = EventListener<Any> { e ->
        reflectScrollX(swipeController.getScrollX())
    }

    /**
     * Rebuilding is deferred through the thread controller rather than done inside the event
     * callback; the settings and date-change listeners below do the same.
     */
    private val optionsListener = EventListener<Event> {
        getThreadController().post {
            clearTiles()
            invalidateAll()
        }
    }

    /**
     * isInitialized guards the lateinit swipe controller and timer, which exist only after doInit.
     */
    override fun doDispose() {
        if (isInitialized()) {
            swipeController.onSwipeEnd.remove(emptyListener)
            swipeController.onScroll.remove(swipeListener)
            swipeController.detach()
            swipeController.dispose()
            liveDateChangeTimer.onTick.remove(timerListener)
            liveDateChangeTimer.stop()
        }
        Options.onChange.remove(optionsListener)
        Settings.onChange.remove(settingsListener)
        if (BuildFlags.trackDateChange) {
            DateUtils.onDateChange.remove(dateChangeListener)
        }
    }

    /**
     * Panel height is 48 scaled units on compact devices and 70 otherwise, floored; at scale 2
     * that gives 96 or 140.
     */
    override fun doInit() {
        swipeController = SwipeController()
        swipeController.onScroll.add(swipeListener)
        swipeController.onSwipeEnd.add(emptyListener)

        swipeController.isSnapEnabled = true
        swipeController.isFlingEnabled = true
        swipeController.isHorizontal = true
        swipeController.setItemSpacing(tileSpacing)
        swipeController.attach(this)

        Options.onChange.add(optionsListener)
        Settings.onChange.add(settingsListener)
        if (BuildFlags.trackDateChange) {
            DateUtils.onDateChange.add(dateChangeListener)
        }

        liveDateChangeTimer = LiveTimer(1000L).apply {
            onTick.add(timerListener)
        }

        val uiManager = requireStage().getUiManager()
        val scale = uiManager.getScale()
        var height = floor((scale * 48).toDouble()).toFloat()
        if (!DeviceInfo.isCompact()) {
            height = floor((scale * 70).toDouble()).toFloat()
        }
        setHeight(height)
    }

    private val settingsListener = EventListener<Event> {
        getThreadController().queue {
            clearTiles()
            invalidateAll()
        }
    }

    private val dateChangeListener = EventListener<Event> {
        getThreadController().queue {
            todayDate = location.weather.forecast.createTodayDate()
            clearTiles()
            invalidateAll()
        }
    }

    /**
     * Only full, info or forecast changes trigger an update; other weather deltas are ignored.
     */
    private val locationChangeListener = EventListener<Event> { e ->
        val delta = (e as DeltaEvent).delta as LocationDelta
        val weatherDelta = delta.weather
        if (delta.all || delta.info || (weatherDelta != null) && (weatherDelta.all || weatherDelta.forecast)) {
            update()
        }
    }

    private val dayListener = EventListener<Event> {
        updateSelection()
    }

    private val uiListener = EventListener<Event> {
        updateColor()
    }

    override fun isFocused(): Boolean = super.isFocused()

    /**
     * Turning focus on hands it to the selected tile when there is one, otherwise the panel takes
     * it.
     */
    override fun setFocused(value: Boolean) {
        if (isFocused == value) return
        if (!value) {
            super.setFocused(false)
        } else {
            val tile = selectedTile
            if (tile != null) tile.isFocused = true
            else super.setFocused(true)
        }
        updateFocusKeyListener()
        invalidate()
    }

    override fun isVisible(): Boolean = super.isVisible()

    /**
     * Becoming visible refreshes data only when the panel is attached to a parent.
     */
    override fun setVisible(value: Boolean) {
        if (super.isVisible() == value) return
        super.setVisible(value)
        if (parent == null) return
        if (value) update()
    }

    /**
     * Colors come from the stage's UI manager, so nothing happens while the panel is detached.
     */
    private fun updateColor() {
        stage ?: return
        val stage = requireStage()
        val uiManager = stage.getUiManager()
        val leftMargin = leftMargin
        if (leftMargin != null) {
            leftMargin.setColor(uiManager.getColor("darkBackgroundColor"))
            leftMargin.setAlpha(uiManager.getFloat("darkBackgroundAlpha"))
        }
        val rightMargin = rightMargin
        if (rightMargin != null) {
            rightMargin.setColor(uiManager.getColor("darkBackgroundColor"))
            rightMargin.setAlpha(uiManager.getFloat("darkBackgroundAlpha"))
        }
        val focusFrame = focusFrame
        focusFrame?.setColor(uiManager.getColor("focusColor"))
    }

    /**
     * The focusKeyListening flag keeps keyListener from being added twice or removed when it was
     * never added.
     */
    private fun updateFocusKeyListener() {
        stage ?: return
        val shouldListen = isFocused || focusRequested
        if (focusKeyListening == shouldListen) return
        focusKeyListening = shouldListen
        focusFrame?.isVisible = shouldListen

        if (shouldListen) {
            requireStage().getOnKey().add(keyListener)
        } else {
            requireStage().getOnKey().remove(keyListener)
        }
    }

    /**
     * Example at width 1000, scale 1, compact: panelHeight = 74, visibleTileCount = floor(963/74)
     * = 13, and tileWidth = 1000/13.5 ≈ 74.07 with spacing ≈ 37.04. If the forecast has 10 days (≤
     * 13), pageCount becomes 13, tileWidth becomes 1000/13 ≈ 76.92 and spacing becomes 0.
     */
    override fun doLayout() {
        if (!isVisible) return
        if (getStage() == null) return
        val stage = requireStage()
        val uiManager = stage.getUiManager()
        val scale = uiManager.getScale()

        if (isAllInvalid || isSizeInvalid) {
            panelHeight = floor((74 * scale).toDouble()).toFloat()
            if (!DeviceInfo.isCompact()) {
                panelHeight = (if (stage.isPortraitOrientation()) floor((94 * scale).toDouble()) else floor((114 * scale).toDouble())).toFloat()
            }

            var visibleTileCount = floor(((getWidth() - panelHeight / 2) / panelHeight).toDouble()).toInt()
            pageCount = forecastDayCount
            tileWidth = getWidth() / (0.5f + visibleTileCount)
            var spacing = tileWidth / 2
            if (fitAllTiles || pageCount <= visibleTileCount) {
                pageCount = visibleTileCount
                tileWidth = getWidth() / visibleTileCount.toFloat()
                spacing = 0f
            }
            if (this.visibleTileCount != visibleTileCount) {
                this.visibleTileCount = visibleTileCount
            }
            tileContainer.setHeight(getHeight())
            layoutTiles()
            tileContainer.validate()
            // In right-to-left layouts the container is anchored at the panel's right edge.
            val startX = if (Settings.isRtl) getWidth() else 0f
            tileContainer.setX(startX)

            swipeController.setItemCount(pageCount)
            swipeController.setItemWidth(tileWidth)
            swipeController.visibleItemCount = this.visibleTileCount
            swipeController.setStartOffset(spacing)
            swipeController.setViewportWidth(getWidth())

            updateSelection()
            scrollToSelectedTile()
        }

        updateFocusHighlight()
        var rect = getHitRect()
        if (rect == null) {
            rect = Rectangle(0f, 0f, getWidth(), getHeight())
            setHitRect(rect)
        } else {
            rect.setWidth(getWidth())
            rect.setHeight(getHeight())
        }
    }

    /**
     * A nonzero direction from the swipe controller moves the target by visibleTileCount - 1 tiles
     * that way, clamped to 0..pageCount-1. With the selection at 5, 4 visible tiles and direction
     * 1, the target is 8, or the last tile if fewer exist.
     */
    private fun scrollToSelectedTile() {
        val selectedIndex = selectedIndex
        if (selectedIndex == -1) return

        val columnsPerDock = swipeController.findScrollDirection(selectedIndex.toFloat())
        if (selectedIndex == -1) {
            swipeController.reset()
            return
        }
        if (columnsPerDock == 0f) return

        var index = (selectedIndex + (visibleTileCount - 1) * columnsPerDock).toInt()
        if (index < 0) index = 0
        if (index > pageCount - 1) index = pageCount - 1
        swipeController.scrollTo(index)
    }

    /**
     * A tile counts as visible when any part of it overlaps 0..panel width; touching an edge still
     * counts. In right-to-left layouts the panel width replaces tileContainer's x, which doLayout
     * also sets to the width.
     */
    fun updateTileVisibility(tile: DayTile) {
        var x = scrollContent.getX() + tileContainer.getX() + tile.getX()
        if (Settings.isRtl) x = scrollContent.getX() + getWidth() + tile.getX()
        val left = 0f
        val right = 0f
        val isVisible = !((x + tile.getWidth()) < (0 + left) || x > (getWidth() - right))
        if (tile.isVisible != isVisible) {
            tile.isVisible = isVisible
            if (isVisible) {
                tile.validate()
            }
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // The focus frame is built only once, only for key-navigation devices, and starts hidden
        // until updateFocusKeyListener shows it.
        if (DeviceInfo.usesKeyNavigation() && !BuildFlags.hideFocusFrame && focusFrame == null) {
            val timeBar = TimeBar(this)
            timeBar.isVisible = false
            addChild(timeBar)
            focusFrame = timeBar
        }
        requireStage().getUiManager().getOnStyleChange().add(uiListener)
        moment.onChange.add(dayListener)
        location.onChange.add(locationChangeListener)

        update()
        updateFocusKeyListener()
    }

    override fun doStageRemoved() {
        requireStage().getUiManager().getOnStyleChange().remove(uiListener)
        moment.onChange.remove(dayListener)
        location.onChange.remove(locationChangeListener)
        // Cleared here directly, because updateFocusKeyListener returns early once no stage is
        // present.
        if (focusKeyListening) {
            requireStage().getOnKey().remove(keyListener)
            focusKeyListening = false
        }
        super.doStageRemoved()
    }

    /**
     * Moves forward one local day, with no upper bound applied here.
     */
    private fun advanceDayByOne() {
        moment.setLocalDay(moment.getLocalTimeMs() + 86400000L)
        moment.commit()
    }

    var backgroundColor = 0xffffff
}
