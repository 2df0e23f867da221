package o

import android.app.Activity
import android.content.Intent
import app.EditCoordinatesActivity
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
        /** Title of the picker. */
        var title: CharSequence? = null
    }

    /** Extra of the picker's intent ([LocationPickerActivity]): IDs of the location sources it leaves out. */
    const val EXTRA_EXCLUDED_SOURCES = "location_picker_excluded_sources"

    /** What the picker offers: every location source ([Location]) but the [excludedSources]. */
    class Params(private val excludedSources: IntArray = IntArray(0)) {

        fun isExcluded(id: Int): Boolean = id in excludedSources
    }
}

/**
 * Opens the location picker and reads its result. The picker is the coordinates editor
 * ([EditCoordinatesActivity]), which starts at the request's location.
 */
object LocationPickerLauncher {

    /**
     * Opens the picker over [activity]; the result comes to its onActivityResult with the
     * request's code. Without a location the editor starts at the current location.
     */
    @JvmStatic
    fun start(activity: Activity, request: LocationPicker.Request) {
        EditCoordinatesActivity.start(activity, request.requestCode, activity.getString(R.string.ok),
            request.location)
    }

    /**
     * The picked point, `null` when the picker was cancelled or returned nothing usable.
     */
    @JvmStatic
    fun getResult(resultCode: Int, data: Intent?): ProfileRecord? {
        if (resultCode != Activity.RESULT_OK) {
            return null
        }
        return EditCoordinatesActivity.parseResult(data)
    }
}
