package o

import android.view.View
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Information on the background map of a map content in [root] (the view
 * [R.id.text_view_map_background]): the name of the online map the content draws.
 */
class MapLayerBuilder(root: View) {

    private val label: TextView? = root.findViewById(R.id.text_view_map_background)

    /** Shows the background map of [content]. */
    fun setSource(content: MapContent): MapLayerBuilder = apply {
        label?.text = content.onlineMap?.getName() ?: ""
    }

    /** Whether the information takes taps. */
    fun setEnabled(enabled: Boolean): MapLayerBuilder = apply {
        label?.isEnabled = enabled
        label?.isClickable = enabled
    }

    /** Whether the information is shown. */
    fun setVisible(visible: Boolean): MapLayerBuilder = apply {
        label?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
