/*
 * Tests LocationManager.load against the options database under Robolectric. Each test empties the
 * locations and tables tables, writes rows through save, starts the load and pumps the main looper
 * until the task finishes. It then checks LocationInfoCollection, the manager's repository and the
 * applied flag, which a listener on the manager's onChange sets. The cases are a normal load, an
 * empty store, a district whose city is missing, and a record that does not parse.
 */
package yo.lib.mp.model.location

import android.os.Looper
import core.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class LocationManagerLoadTaskTest {
    /**
     * Read through a getter, so each use takes MpOptionsDatabaseAccess.driver as it is at that
     * moment.
     */
    private val driver get() = MpOptionsDatabaseAccess.driver
    private val manager = LocationManager()
    private var applied = false

    @Before
    fun emptyStore() {
        // Both tables are cleared so that rows written by another test never reach this load; the
        // tables table holds the repository's row under the key "location".
        driver.execute(null, "DELETE FROM locations", 0)
        driver.execute(null, "DELETE FROM tables", 0)
        // The listener only records that onChange fired; the broken-record test relies on it
        // staying false when the load fails.
        manager.onChange.add(EventListener { applied = true })
    }

    private fun save(key: String, json: String) {
        // The 2 is the count of bound parameters; bindString indexes them from 0, the key first
        // and then the JSON.
        driver.execute(null, "INSERT INTO locations (key, json) VALUES (?, ?)", 2) {
            bindString(0, key)
            bindString(1, json)
        }
    }

    /**
     * With a cityId, the server object gains a city_id that the load resolves among the saved
     * locations: cityId "200" is read back as "gn:200". The "-03:30" time zone is read as -3.5.
     */
    private fun place(id: String, name: String, cityId: String? = null) =
        """{"landscape": "com.example.$name", "server": {"id": "$id", "name": "$name", "latitude": "48.85",
            "longitude": "2.35", "e_time_zone": "-03:30"${if (cityId != null) """, "city_id": "$cityId"""" else ""}}}"""

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so the load
     * gets about five seconds; work the load posts to the main looper runs only when it is idled
     * here.
     */
    private fun load(): LocationManagerLoadTask {
        val task = manager.load()
        repeat(500) {
            if (task.isFinished) return task
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("the load never finished")
    }

    /**
     * Null when the id is not in the collection.
     */
    private fun name(id: String) = LocationInfoCollection.getOrNull(id)?.serverInfo?.name

    @Test
    fun savedLocationsLoadIntoTheCollection() {
        // Put before the load: since "Kept" is still there afterwards, the saved "Read" row does
        // not replace a location already in the collection.
        LocationInfoCollection.put(LocationInfo(null).apply { readJson(rs.lib.mp.json.JsonUtil.parseObject(place("gn:100", "Kept"))) })
        save("gn:100", place("gn:100", "Read"))
        save("gn:201", place("gn:201", "Montmartre", cityId = "200"))
        save("gn:200", place("gn:200", "Paris"))
        // The repository's row stores the selected id without its prefix; the load yields it as
        // "gn:201".
        driver.execute(null, "INSERT INTO tables (key, json) VALUES (?, ?)", 2) {
            bindString(0, "location")
            bindString(1, """{"selectedId": "201"}""")
        }

        val task = load()

        assertTrue(task.isSuccess)
        assertEquals("Kept", name("gn:100"))
        assertEquals("Paris", name("gn:200"))
        val district = LocationInfoCollection.getOrNull("gn:201")!!
        assertEquals("gn:200", district.serverInfo.cityId)
        assertEquals(-3.5f, district.timeZone)
        assertSame(Clock.threadController, district.threadController)
        // The load also yields gn:2640729, named Oxford, with time zone 1, though no row was saved
        // for it.
        assertEquals("Oxford", name("gn:2640729"))
        assertEquals(1f, LocationInfoCollection.getOrNull("gn:2640729")!!.timeZone)
        assertFalse(manager.repository.isFirstLaunch)
        assertEquals("gn:201", manager.repository.selectedId)
        assertTrue(applied)
    }

    @Test
    fun anEmptyStoreIsAFirstLaunchWithOxford() {
        assertTrue(load().isSuccess)
        assertTrue(manager.repository.isFirstLaunch)
        assertEquals("Oxford", name("gn:2640729"))
        assertNull(manager.repository.selectedId)
    }

    @Test
    fun aDistrictWithoutItsCityIsReportedAndSkippedWhileTheOthersLoad() {
        // Eight other locations, gn:310 to gn:317, show that one bad district does not stop the
        // rest from loading.
        val others = (310..317).map { "gn:$it" }
        others.forEach { save(it, place(it, "Town$it")) }
        // city_id "300" points at gn:300, which is never saved.
        save("gn:301", place("gn:301", "Orphan", cityId = "300"))
        // Cleared so that the log check below sees only this load's messages.
        ShadowLog.clear()

        assertTrue(load().isSuccess)

        assertTrue(ShadowLog.getLogsForTag("yo").any { it.msg.contains("cityInfo missing") && it.msg.contains("gn:301") })
        assertNull(LocationInfoCollection.getOrNull("gn:301"))
        assertEquals(others.map { "Town$it" }, others.map { name(it) })
    }

    @Test
    fun aBrokenRecordRollsBackAndTheTaskEndsInError() {
        save("gn:400", place("gn:400", "Fine"))
        // A record that does not parse fails the whole load: gn:400, saved and valid, is absent
        // afterwards, and onChange never fires.
        save("gn:401", "{broken")

        val task = load()

        assertFalse(task.isSuccess)
        assertNotNull(task.error)
        assertNull(LocationInfoCollection.getOrNull("gn:400"))
        assertFalse(applied)
    }
}
