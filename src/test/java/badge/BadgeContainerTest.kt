/*
 * Checks when the HUD's badge row holds a HolyDayBadge and what day count it shows. Each test
 * builds a WindowFixture at a fixed time and then moves its clock forward a day at a time. The
 * badge is looked up again after each setNow, since the row adds and removes it as the date
 * changes.
 */
package badge

import app.WindowFixture
import app.ui.overlay.HudOverlayView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import text.TextLabel
import java.time.LocalDateTime
import java.time.ZoneOffset

/** The HUD's badge row, which it adds and starts when it lays out. */
@RunWith(RobolectricTestRunner::class)
class BadgeContainerTest {
    /**
     * Epoch milliseconds in UTC for the given month and day, at noon unless an hour is given.
     */
    private fun gmt(month: Int, day: Int, hour: Int = 12) =
        LocalDateTime.of(1970, month, day, hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli()

    private fun WindowFixture.badgeRow() = (hud as HudOverlayView).eventBox

    private fun BadgeContainer.holyDay() = children.filterIsInstance<HolyDayBadge>().singleOrNull()

    /** The day count shown, "" when none. */
    private fun HolyDayBadge.dayCount() = children.filterIsInstance<TextLabel>().single().let { if (it.isVisible) it.text else "" }

    @Test
    fun theHolyDayBadgeShowsFromTheDayBeforeChristmasEveToAWeekAfterCountingTheDaysAfter() {
        val f = WindowFixture(gmt(12, 20))
        val row = f.badgeRow()
        assertEquals(null, row.holyDay())

        // Each day is mapped to the badge's count, or to null when there is no badge: two days
        // without a badge, two with a badge but no count, then counts 1 to 7.
        val seen = (21..31).map { day ->
            f.setNow(gmt(12, day))
            row.holyDay()?.dayCount()
        }
        assertEquals(listOf(null, null, "", "", "1", "2", "3", "4", "5", "6", "7"), seen)
        // Adding 24 h to the last checked day reaches the first day of the next month, and by then
        // the badge is gone.
        f.setNow(gmt(12, 32 - 1) + 24 * 3600_000L)
        assertEquals(null, row.holyDay())
    }

    @Test
    fun inTheCisTheHolyDayIsNewYearsEveCountedIntoJanuary() {
        // The fixture's setup block sets the country code, which moves the holiday and the way its
        // days are counted.
        val f = WindowFixture(gmt(12, 24)) { countryCode = "kz" }
        val row = f.badgeRow()
        assertEquals(null, row.holyDay())
        f.setNow(gmt(12, 30))
        assertEquals("", row.holyDay()?.dayCount())
        val seen = (1..8).map { day ->
            f.setNow(gmt(12, 31) + day * 24 * 3600_000L)
            row.holyDay()?.dayCount()
        }
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7", null), seen)
    }
}
