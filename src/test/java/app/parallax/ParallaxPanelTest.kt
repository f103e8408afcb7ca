/*
 * Drives the HUD's debug parallax panel. Presses are synthesized at a fraction of a control's
 * width, so a slider's new value follows that fraction. Each check then looks at both the
 * landscape view's debug overrides and the stored fields of DebugOptions.parallax. Those options
 * are global, so the After method disposes the HUD and writes every field the tests touch back to
 * a fixed starting value.
 */
package app.parallax

import app.WindowFixture
import app.ui.overlay.HudOverlayView
import androidx.appcompat.app.AlertDialog
import controls.Slider
import landscapes.PictureLandscape
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import rs.lib.mp.gl.ui.Button
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.ParallaxInfo
import yo.lib.mp.model.options.DebugOptions

/** The HUD's parallax panel over a photo landscape whose own focus is 0.3 and radius 0.2 by 0.1. */
@RunWith(RobolectricTestRunner::class)
class ParallaxPanelTest {
    private val f = WindowFixture()
    private val landscape = PictureLandscape(LandscapeInfo("photo").apply {
        defaultView.manifest.parallaxInfo = ParallaxInfo().apply {
            focus = 0.3f
            quality = 1
            radiusFactor = Point(0.2f, 0.1f)
        }
    })
    private val view = landscape.view
    private val options = DebugOptions.parallax
    /**
     * The controller exists before its panel does; panel stays null until isPanelVisible is first
     * set.
     */
    private val controller = (f.hud as HudOverlayView).parallaxPanelController

    /**
     * Installs the landscape before any test body runs and idles so the view has applied it.
     */
    init {
        f.win.gl.landscapeView.setLandscape(landscape)
        f.idle()
    }

    @After
    fun restoreOptions() {
        f.hud.dispose()
        f.idle()
        options.isPanelVisible = false
        options.isEnabled = true
        options.focus = Float.NaN
        options.isRadiusLocked = false
        options.speedRps = Float.NaN
        options.isSpeedVisible = false
        options.quality = -1
    }

    /**
     * Flattens descendants in pre-order, each child followed by its own subtree, so sliders() and
     * buttons() return controls in layout order. The tests rely on that order: the first slider is
     * focus, the second is radius x, and the first button is the on/off toggle.
     */
    private fun Container.all(): List<DisplayObject> = children.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }
    private fun sliders() = controller.panel!!.all().filterIsInstance<Slider>()
    private fun buttons() = controller.panel!!.all().filterIsInstance<Button>()

    /**
     * Taps at xRatio of the width and at mid-height, in stage coordinates; as the asserts below
     * show, pressing a slider at 0.25 of its width sets it to about 0.25.
     */
    private fun press(target: DisplayObject, xRatio: Float = 0.5f) {
        val down = Point(target.width * xRatio, target.height / 2).also { target.localToGlobal(it, it) }
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, down.x, down.y))
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, down.x, down.y))
        f.idle()
    }

    private fun showPanel() {
        options.isPanelVisible = true
        f.idle()
    }

    @Test
    fun theSlidersAndTheToggleOverrideTheLandscapesParallaxAndSaveTheDebugOptions() {
        assertNull(controller.panel)
        showPanel()
        assertTrue(controller.panel!!.isVisible)
        assertTrue(view.isDebugEnabled)

        val (focus, radiusX) = sliders()
        press(focus, 0.5f)
        assertEquals(0.5f, view.debugFocus, 0.01f)
        assertEquals(0.5f, options.focus, 0.01f)
        press(radiusX, 0.25f)
        assertEquals(0.25f, view.debugRadius!!.x, 0.01f)

        val enable = buttons().first()
        assertEquals("on", enable.getLabel().text)
        // Turning the override off clears the view's debug focus and radius and moves the sliders
        // back to the landscape's own 0.3 and 0.2.
        press(enable)
        assertFalse(options.isEnabled)
        assertFalse(view.isDebugEnabled)
        assertTrue(view.debugFocus.isNaN())
        assertNull(view.debugRadius)
        assertEquals("off", enable.getLabel().text)
        assertEquals(0.3f, focus.value)
        assertEquals(0.2f, radiusX.value)

        press(enable)
        val quality = buttons()[1]
        // In the quality dialog that opens, item position 3 maps to quality 2 and the label Q2, as
        // the asserts that follow check.
        press(quality)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 0)
        f.idle()
        assertEquals(2, options.quality)
        assertEquals(2, view.debugQuality)
        assertEquals("Q2", quality.getLabel().text)

        options.isPanelVisible = false
        f.idle()
        assertFalse(controller.panel!!.isVisible)
    }

    @Test
    fun aLockedRadiusMovesBothAxesAndTheResetButtonRestoresTheSpeed() {
        showPanel()
        // The lock button shows - while unlocked and + once locked.
        val lock = buttons().single { it.getLabel().text == "-" }
        press(lock)
        assertTrue(options.isRadiusLocked)
        assertEquals("+", lock.getLabel().text)
        // With the lock on, pressing the second slider sets x and y of the debug radius to the
        // same value.
        press(sliders()[1], 0.6f)
        assertEquals(view.debugRadius!!.x, view.debugRadius!!.y)

        options.speedRps = 0.9f
        f.idle()
        assertEquals(0.9f, view.debugSpeedRps)
        press(buttons().single { it.getLabel().text == "s" })
        assertTrue(options.isSpeedVisible)
        // The last button resets the speed to ParallaxInfo.SPEED_RPS in both the view and the
        // options.
        press(buttons().last())
        assertEquals(ParallaxInfo.SPEED_RPS, view.debugSpeedRps)
        assertEquals(ParallaxInfo.SPEED_RPS, options.speedRps)
    }
}
