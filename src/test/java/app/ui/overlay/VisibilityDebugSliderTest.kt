/*
 * Tests the visibility debug slider on the HUD, which works on YoModel.debugWeather. The slider
 * stays hidden until the debug option is set, clears the raw distance when it shows, and maps a
 * drag along its track to a visibility distance. The init block sets the debug weather and a width
 * of 1000 before adding the slider, so the drag positions in the test are known fractions of the
 * track.
 */
package app.ui.overlay

import app.WindowFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.RsMotionEvent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.weather.MomentWeather

/** The developers' visibility slider on the HUD, over the debug weather. */
@RunWith(RobolectricTestRunner::class)
class VisibilityDebugSliderTest {
    private val f = WindowFixture()
    /**
     * The raw distance starts at 3000, so the test can see the slider clear it to NaN when it
     * shows.
     */
    private val debugWeather = MomentWeather().apply { visibility.raw.setDistance(3000f) }
    private val slider = VisibilityDebugSlider(f.screen)

    init {
        YoModel.debugWeather = debugWeather
        slider.setWidth(1000f)
        f.screen.addChild(slider)
        f.idle()
    }

    @After
    fun close() = f.close()

    private fun drag(toX: Float) {
        // f.global turns slider-local positions into stage coordinates; both events use the y of
        // the slider's origin.
        val y = f.global(slider).y
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_DOWN, f.global(slider).x, y))
        // The press is at the slider's left edge and the release at toX along the track.
        f.stage.dispatchMotion(RsMotionEvent(RsMotionEvent.ACTION_UP, f.global(slider, toX).x, y))
        f.idle()
    }

    @Test
    fun showsWithTheOptionClearingTheOverrideAndSetsTheDebugVisibilityItsMaximumUnlimited() {
        assertFalse(slider.isVisible)
        DebugOptions.isVisibilityVisible = true
        f.idle()
        assertTrue(slider.isVisible)
        assertTrue(debugWeather.visibility.raw.distance.isNaN())

        drag(500f)
        // Half the track gives 50 + 0.5 × 9950 = 5025, so the range runs from 50 at the left end
        // to 10000 at the right, checked to within 1.
        assertEquals(50f + 0.5f * 9950f, debugWeather.visibility.resolveDistance(), 1f)
        drag(1000f)
        // The right end of the track sets no finite distance but marks the visibility as
        // unlimited.
        assertTrue(debugWeather.visibility.isUnlimited)
    }
}
