/*
 * Turns an incoming Intent into a location id, a landscape URI, a date, a time and a launch flag,
 * which callers read from the public fields after parse returns. The location id comes from the
 * "locationId" extra if present. Otherwise it comes from a JSON object in the data string, or
 * failing that from the location_id query parameter of a matching weather URL. Non-web VIEW data
 * with a file or content scheme becomes the landscape URI. Notification categories log analytics
 * and may turn the home id into "#home", and isLaunch is worked out last from all the other
 * results.
 */
package app.home2

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import platform.AppContextProvider
import core.Log
import time.DateUtils
import json.JsonUtils
import core.Analytics
import rs.lib.mp.file.UrlUtils
import session.AppSession
import content.UriInfoFactory
import yo.activity.YoActivityInputException
import yo.lib.mp.model.location.LocationId
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

/**
 * Read, validate and store data from YoActivity intent.
 *
 */
class ActivityInputParser {
    private val context: Context
    /**
     * Holds a "#" or "gn:" id, the result of LocationId.normalizeIdOrNull for a JSON geoname id,
     * or null when nothing usable was found.
     */
    @JvmField
    var locationId: String? = null
    private var fileUri: Uri? = null
    /** The landscape to open: the file or content URI of the intent. */
    val landscapeId: String?
        get() = fileUri?.toString()
    /**
     * Both date and time are assigned on every parse from DateUtils.parseDate and parseTime, even
     * when the "date" or "time" extra is missing.
     */
    @JvmField
    var date: Long = 0
    @JvmField
    var time: Long = 0
    @JvmField
    var isLaunch: Boolean = false

    init {
        context = AppContextProvider.get().context
    }

    /**
     * Throws YoActivityInputException for a location id missing its required prefix, and for a
     * content URI that UriInfoFactory cannot describe.
     */
    @Throws(YoActivityInputException::class)
    fun parse(intent: Intent) {
        val action = intent.action
        var data = intent.dataString
        val extraLocationId = intent.getStringExtra("locationId")
        if (extraLocationId != null) {
            // A location id passed as an extra must be either a "#" alias or a "gn:" id; anything
            // else is a bad input, and is not kept.
            if (!extraLocationId.startsWith("#") && !extraLocationId.startsWith("gn:")
            ) throw YoActivityInputException("gn missing, id=$extraLocationId")
        }
        locationId = extraLocationId
        if (Intent.ACTION_VIEW == action) {
            if (data != null && data != "error") {
                var json: JSONObject? = null
                // The JSON and URL lookups run only when no extra was given, so an extra always
                // takes precedence.
                if (locationId == null) {
                    // data may hold a json object instead of an uri
                    try {
                        json = JSONObject(data)
                        val geonameId = JsonUtils.optString(json, "geoname_id")
                        locationId = geonameId
                        // Example: {"geoname_id":"123"} yields "123" without the prefix, so it is
                        // passed through LocationId.normalizeIdOrNull; a value already starting
                        // with "gn:" is kept as is.
                        if (geonameId != null && !geonameId.startsWith("gn:")) {
                            locationId = LocationId.normalizeIdOrNull(geonameId)
                        }
                    } catch (e: JSONException) {
                        // not a json object
                        json = null
                    }
                    if (locationId == null) {
                        // process uri
                        if (data.indexOf("http://") != -1) {
                            val uri = Uri.parse(data)
                            val m = WEATHER_URL_PATTERN.matcher(data)
                            if (m.matches()) {
                                val id = uri.getQueryParameter("location_id")
                                if (id != null) {
                                    if (!id.startsWith("gn:")) throw YoActivityInputException(
                                        "gn missing, id=$id"
                                    )
                                    locationId = id
                                }
                            }
                        }
                    }
                }

                // A string that parsed as JSON is never treated as a file, and web URLs are
                // cleared below, so only non-web data reaches the scheme checks.
                if (json == null) {
                    if (data.startsWith("http://") || data.startsWith("https://") || UrlUtils.isUrl(data)
                    ) {
                        // web links are not handled here
                        data = null
                    }
                    if (data != null) {
                        Log.debug("YoActivityInput", "parse: view %s", data)
                        val uri = intent.data ?: throw IllegalStateException("Required value was null.")
                        val scheme = uri.scheme
                        if (scheme != null) {
                            // Schemes are tested with startsWith against the ContentResolver file
                            // and content scheme constants.
                            if (scheme.startsWith(ContentResolver.SCHEME_FILE)) {
                                fileUri = uri
                            }
                            if (scheme.startsWith(ContentResolver.SCHEME_CONTENT)) {
                                val uriInfo = UriInfoFactory.create(uri.toString())
                                var path = uri.lastPathSegment
                                // A content URI whose last path segment ends in ".yla" is accepted
                                // without asking UriInfoFactory; any other content URI must be
                                // local or a document, otherwise fileUri keeps its previous value.
                                if (path != null && path.endsWith(".yla")) {
                                    fileUri = uri
                                } else {
                                    if (uriInfo == null) {
                                        fileUri = null
                                        throw YoActivityInputException("Can not open uri")
                                    }
                                    if (uriInfo.isLocal() || uriInfo.isDocument()) {
                                        fileUri = uri
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (intent.hasCategory("rain_notification") || intent.hasCategory(
                "temperature_leap_notification"
            )
        ) {
            if (intent.hasCategory("rain_notification")) {
                Analytics.logEvent("morning_rain_notification_app_opened", null)
            }
            if (intent.hasCategory("temperature_leap_notification")) Analytics
                .logEvent("temperature_leap_notification_app_opened", null)
            // Example: if the settings resolve the home id to "gn:5" and the intent carried
            // "gn:5", the id becomes "#home"; any other id is left unchanged.
            if (locationId != null) {
                val homeId = AppSession.getCurrent().model.settings.resolveHomeId()
                if (locationId == homeId) {
                    locationId = "#home"
                }
            }
        }
        date = DateUtils.parseDate(intent.getStringExtra("date"))
        time = DateUtils.parseTime(intent.getStringExtra("time"))
        // True only for a null or MAIN action with no location other than "#home", no landscape
        // URI, no "origin" extra, and both time and date reported valid by DateUtils.isValid; any
        // other action gives false.
        isLaunch =
            if (action == null || Intent.ACTION_MAIN == action) (locationId == null || "#home" == locationId) && DateUtils.isValid(time) && DateUtils.isValid(
                date
            ) && fileUri == null && intent
                .getStringExtra("origin") == null
            else false

    }

    companion object {
        private val WEATHER_URL_PATTERN: Pattern = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE)
    }
}
