/*
 * Checks how ActivityInputParser reads an Intent into a location id, a landscape id and a launch
 * flag. parse builds a fresh parser for each intent and returns it so its fields can be read. A
 * location id that cannot be used makes parse throw YoActivityInputException.
 */
package app.home2

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.activity.YoActivityInputException

@RunWith(RobolectricTestRunner::class)
class ActivityInputParserTest {
    private fun parse(intent: Intent) = ActivityInputParser().apply { parse(intent) }

    @Test
    fun locationsOfJsonWeatherUrlsAndNotifications() {
        // A JSON geoname_id in the data becomes a "gn:"-prefixed location id.
        assertEquals("gn:2643743", parse(Intent(Intent.ACTION_VIEW, Uri.parse("""{"geoname_id":"2643743"}"""))).locationId)
        // A location_id query parameter that already has the prefix is taken as it stands.
        assertEquals("gn:5", parse(Intent(Intent.ACTION_VIEW, Uri.parse("http://weather.example/weather?location_id=gn:5"))).locationId)
        val rain = Intent(Intent.ACTION_MAIN).addCategory("rain_notification").putExtra("locationId", "gn:2640729")
        // A rain notification's locationId extra is not used. The result is "#home".
        assertEquals("#home", parse(rain).locationId)
    }

    @Test
    fun badLocationIdsAreBadInput() {
        // Both a bare word and an unprefixed number are rejected.
        for (intent in listOf(Intent(Intent.ACTION_MAIN).putExtra("locationId", "oxford"),
            Intent(Intent.ACTION_VIEW, Uri.parse("http://weather.example/weather?location_id=5")))) {
            try {
                parse(intent)
                // Reached only when parse accepts the intent, which fails the test.
                throw AssertionError("accepted $intent")
            } catch (expected: YoActivityInputException) {
            }
        }
    }

    @Test
    fun aPlainLaunchIsALaunch_aFileIsNot() {
        assertTrue(parse(Intent(Intent.ACTION_MAIN)).isLaunch)
        // A file URI becomes the landscape id, and the intent is not counted as a launch.
        val file = parse(Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/forest.yla")))
        assertFalse(file.isLaunch)
        assertEquals("file:///sdcard/forest.yla", file.landscapeId)
    }
}
