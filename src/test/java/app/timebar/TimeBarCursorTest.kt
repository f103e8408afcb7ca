/*
 * Checks the time bar's day picker cursor. Its dot colour follows whether the moment is away from
 * now, its scale sets its size with zero hiding it, and on a television configuration its body and
 * glow take the focus colour.
 */
package app.timebar

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TimeBarCursorTest {
    @Test
    fun theDotIsHighlightedAwayFromNow() {
        val f = TimeBarFixture(6f)
        f.stage.uiManager.setColor("minorColor", 0x888888)
        val cursor = f.bar.getDayPicker()
        assertEquals(0x888888, cursor.dot.color)
        // At 6 o'clock now sits at x 50, so 600 is later in the day and leaves live time, while 40
        // is before now and goes live again.
        f.tap(600f)
        assertEquals(0x70A7C3, cursor.dot.color)
        assertEquals(0x888888, cursor.body.color)
        f.tap(40f)
        assertEquals(0x888888, cursor.dot.color)
    }

    @Test
    fun theScaleSizesTheCursorAndZeroHidesIt() {
        val cursor = TimeBarFixture(6f).bar.getDayPicker()
        cursor.setScale(2f)
        assertEquals(2f, cursor.scaleX)
        assertEquals(2f, cursor.scaleY)
        cursor.setScale(0f)
        assertEquals(false, cursor.isVisible)
    }

    @Test
    @Config(qualifiers = "television")
    fun onTvTheBodyAndGlowShowTheFocus() {
        val f = TimeBarFixture(6f)
        val cursor = f.bar.getDayPicker()
        assertEquals(0xFFFFFF, cursor.body.color)
        f.bar.setFocused(true)
        assertEquals(0xA9E6FF, cursor.body.color)
        assertEquals(0xA9E6FF, cursor.glow.color)
        // The glow is drawn under the body, both inside the cursor's first child container.
        assertEquals(listOf(cursor.glow, cursor.body), (cursor.children[0] as rs.lib.mp.pixi.Container).children)
    }
}
