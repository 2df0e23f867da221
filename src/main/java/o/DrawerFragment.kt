package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment

/**
 * Side panel of the point screen where a new waypoint of a geocache is written: its name; the
 * point comes in the arguments made by [Factory.create].
 */
class DrawerFragment : Fragment() {

    object Factory {
        /** Arguments for the panel: the [waypoint], the location request and whether it is new. */
        @JvmStatic
        fun create(waypoint: ProfileRecord, requestLocation: Int, isNew: Boolean): Bundle = Bundle().also {
            it.putByteArray(ARG_WPT, waypoint.getAsBytes())
            it.putInt(ARG_REQUEST_LOCATION, requestLocation)
            it.putBoolean(ARG_NEW, isNew)
        }
    }

    private var waypoint: ProfileRecord? = null
    private var nameEdit: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        waypoint = arguments?.getByteArray(ARG_WPT)?.let { bytes -> ProfileRecord().also { it.fromBytes(bytes) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val edit = EditText(requireContext())
        edit.setText(waypoint?.name ?: "")
        nameEdit = edit
        return edit
    }

    /**
     * The point as written in the panel; with [checkData] an empty name gives null.
     */
    fun getWaypoint(checkData: Boolean): ProfileRecord? {
        val point = waypoint ?: return null
        val name = nameEdit?.text?.toString() ?: point.name
        if (checkData && name.isBlank()) {
            return null
        }
        point.name = name
        return point
    }

    companion object {
        private const val ARG_WPT = "wpt"
        private const val ARG_REQUEST_LOCATION = "requestLocation"
        private const val ARG_NEW = "isNew"
    }
}
