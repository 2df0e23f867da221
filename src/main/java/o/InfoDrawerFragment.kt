package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Side panel of the point screen with the geocache's values (difficulty, terrain) of the point.
 */
class InfoDrawerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val point = (activity as? WaypointActivity)?.waypoint
        val gc = point?.getGeocache()
        return TextView(requireContext()).apply {
            text = if (gc == null) "" else "${point.name}\nD ${gc.difficulty} / T ${gc.terrain}"
        }
    }
}
