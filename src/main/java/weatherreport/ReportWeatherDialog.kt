/*
 * Lists five weather kinds. Tapping one stores its id as the user's weather, counts a report and
 * sets isSent, after which the list closes the dialog. Cancel leaves isSent false. Callers learn
 * of the close through onDismissListener and can then read isSent.
 */
package weatherreport

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import locale.Settings
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager

/** Asks the user what the weather is now; a pick is sent as the user's report, and isSent tells it. */
class ReportWeatherDialog : DialogFragment() {
    var onDismissListener: DialogInterface.OnDismissListener? = null
    var isSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The labels are built in this order, so the tapped position `which` indexes this list
        // too.
        val ids = listOf("clear", "partlyCloudy", "overcast", "rain", "snow")
        return AlertDialog.Builder(requireContext())
            .setTitle(Settings.get("Report weather"))
            .setItems(ids.map { UserWeather.getDescriptionForId(it) }.toTypedArray()) { _, which -> send(ids[which]) }
            .setNegativeButton(Settings.get("Cancel"), null)
            .create()
    }

    private fun send(weatherId: String) {
        WeatherManager.userWeather.weatherId = weatherId
        // Counts each report the user has sent.
        UserWeatherOptions.reportCount++
        isSent = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwarded after the fragment's own handling, for every close, whether or not anything
        // was sent.
        onDismissListener?.onDismiss(dialog)
    }
}
