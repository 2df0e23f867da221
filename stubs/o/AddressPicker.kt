package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Stand-in for the address picker's starter (it exists nowhere in the project): starts an intent
 * with action [ACTION] carrying the request's extras; the answer's point, name and source are
 * read from the result's extras (AddressPickerData keys). The location picker
 * (LocationPickerActivity) answers the intent.
 */
object AddressPicker {
    const val ACTION = "o.action.PICK_ADDRESS"

    /** A picked point and its name. */
    class Result(val point: TrackPoint, val name: String)

    // the app's own picker answers (its screen is not exported)
    private fun intent(context: Context, request: AddressPickerData.AddressRequest): Intent =
        Intent(ACTION).setPackage(context.packageName).also { request.addToIntent(it) }

    fun start(fragment: Fragment, request: AddressPickerData.AddressRequest) {
        fragment.startActivityForResult(intent(fragment.requireContext(), request), request.requestCode)
    }

    fun start(activity: Activity, request: AddressPickerData.AddressRequest) {
        activity.startActivityForResult(intent(activity, request), request.requestCode)
    }

    fun getTrack(resultCode: Int, data: Intent?): Result? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        val bytes = data.getByteArrayExtra(AddressPickerData.EXTRA_POINT) ?: return null
        val point = TrackPoint()
        point.readFromBytes(bytes)
        return Result(point, data.getStringExtra(AddressPickerData.EXTRA_NAME) ?: "")
    }

    fun getSource(resultCode: Int, data: Intent?): Int =
        data?.getIntExtra(AddressPickerData.EXTRA_SOURCE, 0) ?: 0
}
