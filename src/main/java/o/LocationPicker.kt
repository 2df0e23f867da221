package o

import android.app.Activity
import android.content.Intent
import com.dradenia.locus.core.R

/**
 * Picking of a location by the user in a screen opened for a result.
 */
object LocationPicker {

    /**
     * What to pick: the request code the result comes back with, the sources of locations the
     * picker may offer ([sources]) and the one it opens with ([source]), and the location it
     * starts at.
     */
    class Request(val requestCode: Int) {
        var sources: IntArray = IntArray(0)
        var source: Int = 0
        var location: Location2? = null
    }
}

/**
 * Opens the location picker and reads its result. The picker is the coordinates editor, which
 * starts at the request's location.
 */
object LocationPickerLauncher {

    /**
     * Opens the picker over [activity]; the result comes to its onActivityResult with the
     * request's code.
     */
    @JvmStatic
    fun start(activity: Activity, request: LocationPicker.Request) {
        // the extras the editor starts with (its start(activity, requestCode, okLabel, location))
        val intent = Intent().setClassName(activity, EDITOR)
        intent.putExtra("okLabel", activity.getString(R.string.ok))
        val location = request.location
        // Without a location the editor starts at the current location.
        if (location != null) {
            intent.putExtra("lon", location.lon)
            intent.putExtra("lat", location.lat)
            if (location.hasAltitude()) {
                intent.putExtra("alt", location.altitude)
            }
        }
        activity.startActivityForResult(intent, request.requestCode)
    }

    /**
     * The picked point, `null` when the picker was cancelled or returned nothing usable.
     */
    @JvmStatic
    fun getResult(resultCode: Int, data: Intent?): ProfileRecord? {
        if (resultCode != Activity.RESULT_OK) {
            return null
        }
        // the extras the editor returns (read as its parseResult does)
        if (data == null) {
            return null
        }
        val name = data.getStringExtra("name") ?: ""
        val lat = data.getDoubleExtra("lat", 0.0)
        val lon = data.getDoubleExtra("lon", 0.0)
        if (lat == 0.0 || lon == 0.0) {
            return null
        }
        val location = Location2(lat, lon)
        // the editor returns an altitude only where points have an editable altitude
        if (data.hasExtra("alt")) {
            location.altitude = data.getDoubleExtra("alt", Double.NaN)
        }
        return ProfileRecord(name, location)
    }

    /**
     * The coordinates editor, named by its class name as its activity is not yet in the build
     * (app/EditCoordinatesActivity.kt: switch to its start and parseResult when it is).
     */
    private const val EDITOR = "app.EditCoordinatesActivity"
}
