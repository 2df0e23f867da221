/*
 * Settings row that, once the user confirms a question dialog, asks the GPS provider to force XTRA
 * and time injection and to delete its aiding data. The click handler only shows the dialog, and
 * the three commands run inside its positive action. Each command's boolean result is logged at
 * warn level, and a short toast says the request was sent. Any exception is instead logged at
 * error level, and a generic problem toast is shown.
 */
package o

import app.DialogBuilder

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import androidx.preference.Preference
import com.dradenia.locus.core.R
import app.Logger4
import app.CustomSnackbar.Notify as Toaster

class GpsAgpsPreference(title: Int, summary: Int) : ClickPreference(
        title,
        summary,
        "PREF_CLICK_GPS_DOWNLOAD_AGPS_DATA") {

    /**
     * Always returns true, even when the dialog is later dismissed, so the click counts as handled
     * before the user answers.
     */
    override fun onPreferenceClick(activity: BaseActivity, preference: Preference): Boolean {

        // ask user before resetting A-GPS data
        DialogBuilder(activity as Context, DialogBuilder.DialogType.QUESTION)
                .setMessage(R.string.reset_agps_data)
                .setPositiveAction { _, _, _ ->
                    try {

                        // get location manager
                        val locationManager = AppContext.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager

                        // clear assisted data & force re-download
                        val resXTra = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", Bundle())
                        val resInTime = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", Bundle())
                        // Results are only logged, so a false from any command stops neither the
                        // later commands nor the success toast.
                        val resDeleteLoc = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", Bundle())

                        // log results
                        val logger = LogCategory.default
                        // Logging is skipped unless the default category's minimum priority is at
                        // or below warn.
                        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger, null),
                                    "addPrefGpsDownloadAGpsData(), xtraInject: $resXTra, timeInject: $resInTime, " +
                                            "deleteData: $resDeleteLoc")
                        }

                        // flash results
                        Toaster.showInfo(activity.getString(R.string.request_sent), Toaster.Duration.SHORT)
                    } catch (e: Exception) {

                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(logger, null), "addPrefGpsDownloadAGpsData()")
                        }
                        Toaster.showInfo(activity.getString(R.string.unknown_problem), Toaster.Duration.SHORT)
                    }

                    // finish
                    true
                }
                .show()

        // consume event
        return true
    }
}
