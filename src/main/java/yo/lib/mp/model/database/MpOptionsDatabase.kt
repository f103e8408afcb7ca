/*
 * Creates the two key/json tables and reads them. Rows of tables are read one key at a time
 * through a query that watches "tables". getLocations returns every row of locations through
 * SQLDelight's generic Query.
 */
package yo.lib.mp.model.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The options database, written the way SQLDelight generates it: a key/json table and the saved
 * locations, each read by key.
 */
class MpOptionsDatabase(driver: SqlDriver) : TransacterImpl(driver) {
    val tables = TablesQueries()
    val queries = LocationsQueries()

    class Tables(val key: String, val json: String)

    class Locations(val key: String, val json: String)

    inner class TablesQueries {
        // Reads column 0 as the key and column 1 as the json; the !! holds because both columns
        // are NOT NULL.
        fun get(key: String): Query<Tables> = GetQuery(key) { Tables(it.getString(0)!!, it.getString(1)!!) }

        private inner class GetQuery<out T : Any>(val key: String, mapper: (SqlCursor) -> T) : Query<T>(mapper) {
            /**
             * Listeners are registered under "tables", so they run when the driver reports that
             * table changed.
             */
            override fun addListener(listener: Listener) = driver.addListener("tables", listener = listener)

            override fun removeListener(listener: Listener) = driver.removeListener("tables", listener = listener)

            override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, "SELECT key, json FROM tables WHERE key = ?", mapper, 1) { bindString(0, key) }
        }
    }

    inner class LocationsQueries {
        /**
         * Query id 1, the watched table "locations", then the file and query names as labels.
         */
        fun getLocations(): Query<Locations> =
            Query(1, arrayOf("locations"), driver, "Options.sq", "getLocations", "SELECT key, json FROM locations") {
                Locations(it.getString(0)!!, it.getString(1)!!)
            }
    }

    companion object {
        fun createSchema(driver: SqlDriver) {
            // IF NOT EXISTS lets this run on every open and leaves existing rows in place.
            driver.execute(null, "CREATE TABLE IF NOT EXISTS tables (key TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)", 0)
            driver.execute(null, "CREATE TABLE IF NOT EXISTS locations (key TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)", 0)
        }
    }
}
