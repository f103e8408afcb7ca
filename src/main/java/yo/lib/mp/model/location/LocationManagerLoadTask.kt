/*
 * Loads the saved locations from the options database and installs them into the shared
 * LocationInfoCollection before the location manager is applied. doStart reads the database on an
 * IO dispatcher through DbTransaction. Back on the main dispatcher it checks for cancellation and
 * for the transaction error, registers the read infos through addLocationInfos, and passes the
 * stored repository JSON to the repository. doFinish requires a successful load and then applies
 * the manager. Because addLocationInfos touches the shared collection, it must run on
 * Clock.threadController's thread.
 */
package yo.lib.mp.model.location

import core.Clock
import core.ErrorReporter
import core.Log
import json.JsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

class LocationManagerLoadTask(
    val locationManager: LocationManager
) : Task() {

    /**
     * Copies every read entry so the database objects stay untouched, binds each copy to the clock
     * thread, and adds it to the collection only when no entry with that key exists, so existing
     * entries win. A district needs its city, looked up first in the collection and then in the
     * read map. For example, with read entries district d1 (cityId c1) and city c1, if d1 is
     * reached first, c1's copy is put and then d1. When c1 comes up later it is already present
     * and is not put again.
     */
    fun addLocationInfos(readLocationMap: HashMap<String, LocationInfo>) {
        Clock.threadController.assertThread()
        val locationInfoMap = LinkedHashMap<String, LocationInfo>()
        for (item in readLocationMap) {
            locationInfoMap[item.key] = item.value.copy()
        }

        for ((key, value) in locationInfoMap) {
            value.threadController = Clock.threadController
            val serverInfo = value.serverInfo
            if (serverInfo.isDistrict()) {
                val cityId = LocationId.normalizeIdOrNull(serverInfo.cityId)
                var cityInfo = LocationInfoCollection.getOrNull(cityId)
                if (cityInfo != null) {
                    cityInfo.threadController = Clock.threadController
                }
                if (cityInfo == null) {
                    cityInfo = locationInfoMap[cityId]
                    if (cityInfo == null) {
                        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                        ErrorReporter.setTag("id", key)
                        ErrorReporter.setTag("cityId", cityId)
                        ErrorReporter.report(IllegalStateException("cityInfo missing"))
                        // A district whose city is neither collected nor read is skipped; later
                        // entries and the default location are still added.
                        continue
                    }
                    LocationInfoCollection.put(cityInfo)
                }
            }
            var existingLocation: LocationInfo? = LocationInfoCollection.getOrNull(key)
            if (existingLocation == null) {
                LocationInfoCollection.put(value)
            }
        }

        // Make sure the default Oxford location is always present
        if (!readLocationMap.containsKey("gn:2640729")) {
            // This is checked against the read map, not the collection. If readJson rejects this
            // JSON, the load stops with a RuntimeException.
            val info = LocationInfo(null)
            val json =
                JsonUtil.parse(
                    """        {
            "landscape": "com.yowindow.village",
		    "server": {
                "id": "gn:2640729",
                "name": "Oxford",
                "path": "2635167/6269131/2640729",
                "latitude": "51.75",
                "longitude": "-1.26",
                "e_time_zone": "01:00",
                "season_map": "02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter",
                "icao": "EGTK",
                "e_digest": "c2f98733a6e2bbcce98286a1694b0d47_01:00"
            }
        }"""
                )
            if (!info.readJson(JsonHelper.toJsonObject(json))) {
                throw RuntimeException("oxford data are broken")
            }
            LocationInfoCollection.put(info)
        }
    }

    override fun doStart() {
        Clock.getScope().launch(Dispatchers.Main) {
            try {
                // Database reading runs off the main thread
                val transaction = withContext(Dispatchers.IO) {
                    val transaction = DbTransaction()
                    transaction.run()
                    transaction
                }
                // If the task was cancelled during the IO read, the coroutine returns here and
                // nothing is added to the collection.
                if (isCancelled()) {
                    return@launch
                }

                val error = transaction.error
                if (error != null) {
                    errorFinish(error)
                    return@launch
                }

                // An empty stored map marks a first launch. This flag is set before
                // addLocationInfos inserts the default location, so that entry does not affect it.
                locationManager.repository.isFirstLaunch = transaction.locationMap.isEmpty()

                addLocationInfos(transaction.locationMap)

                val json = transaction.json
                if (json != null) {
                    locationManager.repository.readJson(json)
                }

                done()
            } catch (tr: Exception) {
                Log.error(tr.stackTraceToString())
                throw tr
            }

        }
    }

    override fun doFinish(e: TaskEvent) {
        // If this runs without success, require throws IllegalArgumentException and the manager is
        // not applied.
        require(isSuccess())

        locationManager.apply()
    }

    /**
     * Created and run inside withContext(Dispatchers.IO). Its fields are read back on the main
     * dispatcher only after run returns, and locationMap is used only when error stays null.
     */
    class DbTransaction : Runnable {
        val locationMap = HashMap<String, LocationInfo>()
        var error: RsError? = null
        var json: JsonObject? = null

        override fun run() {
            Log.log("DbTransaction.run()")
            val db = MpOptionsDatabaseAccess.db
            try {
                db.transaction(false) {
                    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                    afterRollback {
                        Log.log("afterRollback()")
                        ErrorReporter.report(IllegalStateException("jsonMap transaction error, LocationManager properties were not loaded."))
                        error = RsError("error", "Error")
                    }

                    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                    afterCommit {
                        Log.log("afterCommit()")
                    }

                    // Any exception here is logged and rethrown so the transaction rolls back.
                    // locationMap may then hold a partial set, which doStart ignores because error
                    // is set.
                    try {
                        val jsonString = db.tables.get("location").executeAsOneOrNull()?.json
                        if (jsonString != null) {
                            json = JsonUtil.parseObject(jsonString)
                        }
                        val records = db.queries.getLocations().executeAsList()
                        for (record in records) {
                            val info = LocationInfo.parseJsonString(record.json)
                            // A repeated key replaces the earlier record.
                            locationMap[record.key] = info
                        }
                    } catch (tr: Exception) {
                        Log.error(tr.stackTraceToString())
                        throw tr
                    }
                }
            } catch (tr: Exception) {
                // SQLDelight rethrows the failure out of transaction() after the rollback, which
                // has set error.
            }
            Log.log("DbTransaction.run() finished")
        }
    }
}
