/*
 * Shows a debug panel over the landscape view for the parallax options: on/off, quality, focus, X
 * and Y radius, and speed. Each value is held in a field of this class. Moving a slider changes
 * that field and pushes it straight to the landscape's ParallaxView. The option in
 * DebugOptions.parallax is written only when the slider is released, and that write is posted to
 * the Clock thread. When any option changes, updatePanel runs again on the window thread, reads
 * the options back into the fields and refreshes every control. attach() must run before the panel
 * appears or follows option changes, and detach() undoes it.
 */
package app.parallax

import app.AppWindow
import app.IntCallback
import core.Clock
import controls.Slider
import landscapes.ParallaxView
import landscapes.PictureLandscape
import layout.HorizontalLayout
import layout.VerticalLayout
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.gl.ui.UiManager
import rs.lib.mp.pixi.Point
import rs.lib.mp.ui.LayoutContainer as Container
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.ParallaxInfo
import yo.lib.mp.model.options.DebugOptions

class ParallaxPanel(win: AppWindow) {
    private val window: AppWindow = win
    /**
     * Null until the first updatePanel call with the panel option visible; after that the same
     * container is reused and only shown or hidden.
     */
    var panel: Container? = null
        private set
    private lateinit var enableButton: Button
    private lateinit var qualityButton: Button
    private lateinit var focusSlider: Slider
    private lateinit var radiusXSlider: Slider
    private lateinit var radiusYSlider: Slider
    private lateinit var radiusLockButton: Button
    private lateinit var speedVisibleButton: Button
    private lateinit var speedSlider: Slider
    private lateinit var speedRow: Container
    private var enabled = true
    /**
     * -1 means no quality is chosen: the button then reads just "Q", and applyParallaxToLandscape
     * also sends -1 while the panel is inactive.
     */
    private var quality = -1
    /**
     * NaN until updatePanel copies the option in; updateFocusSlider shows NaN as 0.
     */
    private var focus = Float.NaN
    /**
     * Changed in place by syncRadiusFromSliders and passed as this same instance to the view, so
     * any slider move changes what the view was given.
     */
    private val radius = Point()
    private var speedRps = Float.NaN

    private val optionsChangeListener = EventListener<Event> { _ ->
        window.getThread().execute { updatePanel() }
    }

    private val enableToggleListener = EventListener<Event> { _ ->
        enabled = !enabled
        // The local flag is flipped first so the controls switch at once, before the posted option
        // write lands.
        updateEnabledState()
        Clock.getThread().post {
            DebugOptions.parallax.isEnabled = enabled
        }
    }

    private val qualityClickListener = EventListener<Event> { _ ->
        Clock.getMainThreadController().execute {
            // The picker opens at the current quality, and nothing changes if no result comes
            // back.
            window.getDialogs().getQualityPicker().invoke(quality, object : IntCallback {
                override fun onResult(value: Int) {
                   quality = value
                   // Saving the option updates the button and the landscape through the options
                   // listener.
                   Clock.getThread().post {
                       DebugOptions.parallax.quality = value
                   }
                }
            })
        }
    }

    private val radiusLockListener = EventListener<Event> { _ ->
        val parallax: DebugOptions.Parallax = DebugOptions.parallax
        val locked = !parallax.isRadiusLocked
        // Unlike the other toggles, this write uses execute rather than post; the sliders are then
        // reread so that a locked radius gets y equal to x.
        Clock.getThread().execute {
            parallax.isRadiusLocked = locked
        }
        syncRadiusFromSliders()
        updateRadiusControls()
        applyParallaxToLandscape()
    }

    private val speedVisibleListener = EventListener<Event> { _ ->
        val parallax: DebugOptions.Parallax = DebugOptions.parallax
        val visible = !parallax.isSpeedVisible
        Clock.getThread().post {
            parallax.isSpeedVisible = visible
        }
        // The speed row is shown or hidden at once, without waiting for the posted option write.
        speedRow.setVisible(visible)
    }

    /** No-op listener (dump). */
    private val emptyListener = EventListener<Event> { _ -> }

    private val focusChangeListener = EventListener<Any> { _ ->
        focus = focusSlider.getValue()
        // Dragging changes only the live view; the option is saved by focusReleaseListener on
        // commit.
        applyParallaxToLandscape()
    }

    private val focusReleaseListener = EventListener<Any> { _ ->
        Clock.getThread().post {
            DebugOptions.parallax.focus = focus
        }
    }

    private val radiusChangeListener = EventListener<Any> { _ ->
        syncRadiusFromSliders()
        applyParallaxToLandscape()
    }

    private val radiusReleaseListener = EventListener<Any> { _ ->
        // A copy, so later slider moves do not change what the option holds.
        val saved = Point(radius.x, radius.y)
        Clock.getThread().post {
            DebugOptions.parallax.radius = saved
        }
    }

    private val speedChangeListener = EventListener<Any> { _ ->
        speedRps = speedSlider.getValue()
        applyParallaxToLandscape()
    }

    private val speedReleaseListener = EventListener<Any> { _ ->
        Clock.getThread().post {
            DebugOptions.parallax.speedRps = speedRps
        }
    }

    /** Resets speed to the default. */
    private val speedResetListener = EventListener<Event> { _ ->
        speedRps = ParallaxInfo.SPEED_RPS
        // Moving the slider here makes it match the restored default, which is then saved at once
        // instead of on a slider release.
        speedSlider.setValue(speedRps)
        Clock.getThread().post {
            DebugOptions.parallax.speedRps = speedRps
        }
    }

    private val refreshListener = EventListener<Event> { _ ->
        applyParallaxToLandscape()
    }

    /**
     * The enable button itself is never disabled, so the panel can always be switched back on.
     */
    private fun updateEnabledState() {
        focusSlider.setEnabled(enabled)
        qualityButton.setEnabled(enabled)
        radiusXSlider.setEnabled(enabled)
        radiusYSlider.setEnabled(enabled)
        speedSlider.setEnabled(enabled)
        updateQualityButton()
    }

    private fun updatePanel() {
        val landscapeView = window.getStage().getLandscapeView()
        val parallax: DebugOptions.Parallax = DebugOptions.parallax
        val visible = parallax.isPanelVisible
        if (!visible) {
            // If the panel was never created there is nothing to hide, so nothing is sent to the
            // landscape either.
            val p = panel ?: return
            p.setVisible(false)
            // isPanelVisible is now false, so this sends the inactive values to the view.
            applyParallaxToLandscape()
            landscapeView.invalidate()
            return
        }

        quality = parallax.quality
        focus = parallax.focus
        speedRps = parallax.speedRps
        val parallaxRadius = parallax.radius
        if (parallaxRadius != null) {
            // A null radius in the options leaves the last radius in place.
            radius.set(parallaxRadius)
        }

        var p = panel
        if (p == null) {
            p = createPanel()
            panel = p
            // The panel is created once, on the first visible update, and added to the landscape
            // view's content.
            landscapeView.getContent().addChild(p)
        }

        p.setVisible(true)
        enabled = parallax.isEnabled
        updateEnabledState()
        val enableLabel = enableButton.getLabel()
        enableButton.invalidate()
        enableLabel.setText(getEnabledText())
        updateQualityButton()
        updateFocusSlider()
        // This also attaches the radius and lock listeners, which createPanel leaves out, so a new
        // panel's lock button only responds after this call.
        updateRadiusControls()
        updateSpeedSlider()
        applyParallaxToLandscape()
    }

    private fun updateFocusSlider() {
        // While the panel is disabled, the slider shows the landscape's own focus (0 if there is
        // none) rather than the option value.
        var value = focus
        if (!enabled) {
            val info = getLandscapeParallaxInfo()
            value = if (info != null) info.focus else 0f
        }
        if (value.isNaN()) {
            value = 0f
        }
        if (!value.isNaN()) {
            focusSlider.setValue(value)
        }
    }

    private fun applyParallaxToLandscape() {
        // Nothing happens unless the landscape is a PictureLandscape whose view is a ParallaxView.
        val landscape = window.getStage().getLandscapeView().getLandscape() as? PictureLandscape ?: return
        // The panel counts as active only when the panel option is visible and the enable toggle
        // is on; otherwise NaN, -1 and null are sent in place of the panel values.
        val active = DebugOptions.parallax.isPanelVisible && enabled
        val view = landscape.getView() as? ParallaxView ?: return
        view.setDebugEnabled(active)
        view.setDebugSpeedRps(if (active) speedRps else Float.NaN)
        view.setDebugQuality(if (active) quality else -1)
        view.setDebugFocus(if (active) focus else Float.NaN)
        view.setDebugRadius(if (active) radius else null)
    }

    private fun updateQualityButton() {
        val label = qualityButton.getLabel()
        qualityButton.invalidate()
        var q = quality
        if (!enabled) {
            val info = getLandscapeParallaxInfo()
            // With the panel disabled, the landscape's own quality is shown, or 0 if there is
            // none.
            q = if (info != null) info.quality else 0
        }
        // Quality 3 gives "Q3", and -1 gives a bare "Q".
        label.setText("Q${if (q == -1) "" else q.toString()}")
    }

    private fun syncRadiusFromSliders() {
        radius.x = radiusXSlider.getValue()
        if (DebugOptions.parallax.isRadiusLocked) {
            // When locked, the Y slider is ignored; an X slider at 0.4 gives a radius of (0.4,
            // 0.4).
            radius.y = radius.x
        } else {
            radius.y = radiusYSlider.getValue()
        }
    }

    private fun updateRadiusControls() {
        // The listeners are taken off while the sliders are set below, so setValue cannot run
        // them, reread the sliders or save the radius. They are added back at the end.
        radiusXSlider.onValueChange.remove(radiusChangeListener)
        radiusXSlider.onValueCommit.remove(radiusReleaseListener)
        radiusYSlider.onValueChange.remove(radiusChangeListener)
        radiusYSlider.onValueCommit.remove(radiusReleaseListener)
        radiusLockButton.onAction.remove(radiusLockListener)

        var rX = radius.x
        var rY = radius.y
        if (!enabled) {
            val info = getLandscapeParallaxInfo()
            if (info != null) {
                // A landscape whose parallax info has no radiusFactor makes this throw.
                val r = info.radiusFactor!!
                rX = r.x
                rY = r.y
            } else {
                rX = 0f
                rY = 0f
            }
        }
        radiusXSlider.setValue(rX)
        radiusYSlider.setValue(rY)

        val radiusLocked = DebugOptions.parallax.isRadiusLocked
        val lockLabel = radiusLockButton.getLabel()
        radiusLockButton.invalidate()
        lockLabel.setText(if (radiusLocked) "+" else "-")
        radiusYSlider.setVisible(!radiusLocked)
        // The Y slider was added straight to the panel, so this parent is the whole panel
        // container, not a row.
        val yRow = radiusYSlider.parent as Container
        yRow.invalidate()

        radiusXSlider.onValueChange.add(radiusChangeListener)
        radiusXSlider.onValueCommit.add(radiusReleaseListener)
        radiusYSlider.onValueChange.add(radiusChangeListener)
        radiusYSlider.onValueCommit.add(radiusReleaseListener)
        radiusLockButton.onAction.add(radiusLockListener)
    }

    private fun updateSpeedSlider() {
        var v = speedRps
        if (!enabled) {
            // With the panel disabled, this shows the landscape's speed, or 0 if there is no info;
            // a NaN value leaves the slider where it was.
            v = 0f
            val info = getLandscapeParallaxInfo()
            if (info != null) {
                v = info.speedRps
            }
        }
        if (!v.isNaN()) {
            speedSlider.setValue(v)
        }
    }

    private fun createSlider(): Slider {
        val s = Slider()
        s.setFormatter(SliderValueFormatter())
        // The radius and speed sliders share this 0 to 1 range.
        s.setMin(0f)
        s.setMax(1f)
        return s
    }

    private fun createPanel(): Container {
        val parallax: DebugOptions.Parallax = DebugOptions.parallax
        val uiManager: UiManager = window.getStage().getRenderer().uiManager
        // Every gap, padding and width below is multiplied by the UI scale; at scale 2 the sliders
        // are 500 wide.
        val scale = uiManager.getScale()
        val vl = VerticalLayout().apply {
            setGap(12f * scale)
            setHorizontalPadding(10f * scale)
            setVerticalPadding(20f * scale)
        }
        val p = Container(vl).apply {
            name = "Parallax Panel"
        }

        /* Row 1: enable, quality, focus, dump */
        val hl1 = HorizontalLayout().apply { setGap(10f * scale) }
        val row1 = Container(hl1)
        p.addChild(row1)

        enableButton = Button().apply {
            init()
            setVariant(1)
        }
        enableButton.onAction.add(enableToggleListener)
        row1.addChild(enableButton)

        qualityButton = Button().apply {
            init()
            setVariant(1)
        }
        qualityButton.onAction.add(qualityClickListener)
        row1.addChild(qualityButton)

        val theme = uiManager.getTheme()!!
        val fSlider = Slider().apply {
            setFontStyle(theme.getFontStyle())
            setWidth(160f * scale)
        }
        focusSlider = fSlider
        fSlider.setLabel("Focus ")
        fSlider.setFormatter(FocusValueFormatter())
        fSlider.setMin(0f)
        fSlider.setMax(1f)
        // A NaN focus leaves the slider at its default.
        if (!focus.isNaN()) {
            fSlider.setValue(focus)
        }
        fSlider.onValueChange.add(focusChangeListener)
        fSlider.onValueCommit.add(focusReleaseListener)
        row1.addChild(fSlider)

        val dumpButton = Button().apply {
            init()
            val fontStyle = window.getStage().getLandscapeView().getStyles().fontStyle!!
            setFontStyle(fontStyle)
            getLabel().setText("dump")
            setVariant(1)
        }
        // The dump button is wired to a listener that does nothing.
        dumpButton.onAction.add(emptyListener)
        row1.addChild(dumpButton)

        /* Row 2: radius X, lock, speed visibility; radius Y goes below it */
        val hl2 = HorizontalLayout().apply { setGap(10f * scale) }
        val row2 = Container(hl2)
        p.addChild(row2)

        val sliderW = 250f * scale
        val rX = createSlider().apply { setWidth(sliderW) }
        rX.setLabel("Radius ")
        radiusXSlider = rX
        if (!radius.x.isNaN()) {
            rX.setValue(radius.x)
        }
        row2.addChild(rX)

        val rY = createSlider().apply { setWidth(sliderW) }
        rY.setLabel("Radius.y ")
        radiusYSlider = rY
        if (!radius.y.isNaN()) {
            rY.setValue(radius.y)
        }
        // The Y slider is its own panel row between the radius row and the speed row, so hiding it
        // closes that gap.
        p.addChild(rY)
        rY.setVisible(!parallax.isRadiusLocked)

        radiusLockButton = Button().apply {
            init()
            setVariant(1)
        }
        // No listener is added here; updateRadiusControls attaches radiusLockListener later.
        row2.addChild(radiusLockButton)

        speedVisibleButton = Button().apply {
            init()
            setLabelText("s")
            setVariant(1)
        }
        speedVisibleButton.onAction.add(speedVisibleListener)
        row2.addChild(speedVisibleButton)

        /* Row 3: speed slider, reset */
        val hl3 = HorizontalLayout().apply { setGap(10f * scale) }
        val row3 = Container(hl3)
        speedRow = row3
        p.addChild(row3)
        // The speed row starts hidden or shown according to the saved option.
        row3.setVisible(parallax.isSpeedVisible)

        val s = createSlider().apply { setWidth(sliderW) }
        s.setLabel("Speed ")
        speedSlider = s
        s.setValue(speedRps)
        row3.addChild(s)
        s.onValueChange.add(speedChangeListener)
        s.onValueCommit.add(speedReleaseListener)

        val resetButton = Button().apply {
            init()
            setLabelText("r")
            setVariant(1)
        }
        resetButton.onAction.add(speedResetListener)
        row3.addChild(resetButton)

        return p
    }

    private fun getEnabledText(): String = if (enabled) "on" else "off"

    private fun getLandscapeParallaxInfo(): ParallaxInfo? {
        // Null when the landscape has no info; otherwise the default view manifest's parallax
        // info, which may be null itself.
        val info: LandscapeInfo = window.getStage().getLandscapeView().getLandscape().getInfo() ?: return null
        return info.defaultView.manifest.parallaxInfo
    }

    fun attach() {
        // The options listener is added on the Clock thread, but the first refresh runs at once
        // from here.
        Clock.getThread().post {
            YoModel.options.onChange.add(optionsChangeListener)
        }

        updatePanel()
        window.getStage().getLandscapeView().getContext().getState().onChange.add(refreshListener)
    }

    fun detach() {
        // Both listeners added by attach are removed; the panel itself stays in the landscape
        // content.
        Clock.getThread().post {
            YoModel.options.onChange.remove(optionsChangeListener)
        }
        window.getStage().getLandscapeView().getContext().getState().onChange.remove(refreshListener)
    }

    /** Displays the focus value with two decimals. */
    private class FocusValueFormatter : Slider.ValueFormatter() {
        /**
         * String.format uses the default locale, so 0.456 shows as "0.46" or "0,46".
         */
        override fun format(f: Float): String = String.format("%.2f", f)
    }

    /** Displays slider values with two decimals. */
    private class SliderValueFormatter : Slider.ValueFormatter() {
        /**
         * Same two-decimal, locale-dependent format as the focus slider, here used for the radius
         * and speed sliders.
         */
        override fun format(value: Float): String = String.format("%.2f", value)
    }
}
