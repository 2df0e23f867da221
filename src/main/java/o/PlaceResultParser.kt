package o

import android.app.Activity
import android.content.Intent

/**
 * Picking a place with the address picker ([AddressPicker]): start it, read the picked place.
 */
object PlaceResultParser {

    /** Start the picker for [request]; the answer comes to the activity's onActivityResult. */
    @JvmStatic
    fun startPicker(activity: Activity, request: PlaceContract.Request) {
        AddressPicker.start(activity, AddressPickerData.AddressRequest(request.requestCode))
    }

    /** Start the picker for [request] from [fragment]; the answer comes to its onActivityResult. */
    @JvmStatic
    fun startPicker(fragment: androidx.fragment.app.Fragment, request: PlaceContract.Request) {
        AddressPicker.start(fragment, AddressPickerData.AddressRequest(request.requestCode))
    }

    /** The picked place as a point (as [parse]). */
    @JvmStatic
    fun getWaypoint(resultCode: Int, data: Intent?): Waypoint? = parse(resultCode, data)

    /** Kind of the picked place (the picker's location source). */
    @JvmStatic
    fun getId(resultCode: Int, data: Intent?): Int = AddressPicker.getSource(resultCode, data)

    /** The picked place as a point, `null` if nothing was picked. */
    @JvmStatic
    fun parse(resultCode: Int, data: Intent?): Waypoint? {
        val result = AddressPicker.getTrack(resultCode, data) ?: return null
        return Waypoint(result.name, Location2(result.point.latitude, result.point.longitude), 0f)
    }
}

/** What a place picker is asked. */
class PlaceContract {

    /** Pick a place; the answer comes with [requestCode]. */
    class Request(val requestCode: Int)
}
