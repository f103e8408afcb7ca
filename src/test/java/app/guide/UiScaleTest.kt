/*
 * Checks UiScale.getScale at two smallest-width qualifiers: 0.35 at sw360dp and 0.525 at sw600dp,
 * which is 0.35 × 1.5, within 1e-6.
 */
package app.guide

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UiScaleTest {
    @Test
    @Config(qualifiers = "sw360dp")
    fun phoneScale() {
        assertEquals(0.35f, UiScale.getScale(), 1e-6f)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletScaleIsOneAndAHalfTimesPhone() {
        assertEquals(0.525f, UiScale.getScale(), 1e-6f)
    }
}
