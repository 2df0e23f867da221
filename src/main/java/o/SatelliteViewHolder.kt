package o

import android.view.View
import android.widget.TextView
import com.dradenia.locus.core.R
import java.util.Locale

/**
 * Panel of the GNSS screen that shows the last location: its coordinates and accuracy.
 */
class SatelliteViewHolder(root: View) {

    private val locationView: TextView? = root.findViewById(R.id.text_view_location)

    /** Show [location]. */
    fun updateLocation(location: Location2?) {
        if (location != null) setLocation(location)
    }

    /** Show [location]. */
    fun setLocation(location: Location2) {
        locationView?.text = String.format(Locale.getDefault(), "%.6f, %.6f (± %.0f m)",
                location.latitude, location.longitude, location.accuracy)
    }
}
