package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Side panel of the point screen listing the logs of the point's geocache.
 */
class ListDrawerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        (activity as? WaypointActivity)?.waypoint?.getGeocache()?.logs?.forEach { log ->
            list.addView(TextView(requireContext()).apply { text = log.toString() })
        }
        return list
    }
}
