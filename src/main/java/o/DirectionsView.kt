package o

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * The row of route sources (routing profiles, [RouteProfiles]) of the compute route dialog, in
 * the container `linear_layout_directions` of [root]: a tap on a source selects it and tells
 * [listener] (first [Listener.onSelected], then [Listener.onSelectionChanged]); the selected
 * source is marked with the icon set by [setIcon].
 *
 * @param computeType route type selected until a source is
 */
class DirectionsView(root: View, computeType: Int, private val listener: Listener) {

    /** Listener of the selected source; lockedSources is the route type of the source. */
    interface Listener {
        fun onSelectionChanged(source: RouteSource, lockedSources: Int)

        fun onSelected(source: RouteSource, lockedSources: Int)
    }

    private val container: LinearLayout = root.findViewById(R.id.linear_layout_directions)

    private val sources = ArrayList(RouteProfiles.sources())

    // icon of the selected source, 0 for none
    private var icon = 0

    private var sourceListener: ((RouteSource?) -> Unit)? = null

    /** Route type of the selected source (the compute type until a source is selected). */
    var selected: Int = computeType
        private set

    init {
        fill()
    }

    /** Offers also the source that computes no route. */
    fun setNoComputeAllowed(allowed: Boolean) {
        sources.removeAll { it.id == RouteProfiles.NO_COMPUTE }
        if (allowed) {
            sources.add(RouteProfiles.noCompute())
        }
        fill()
    }

    /** Marks the selected source with [iconRes]. */
    fun setIcon(iconRes: Int) {
        icon = iconRes
        fill()
    }

    fun setVisible(visible: Boolean) {
        container.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Selects the source of route type [id], if offered. */
    fun selectSource(id: Int) {
        val source = sources.firstOrNull { it.id == id } ?: return
        select(source)
    }

    /** [l] is told of each selected source. */
    fun setOnSourceChangedListener(l: (RouteSource?) -> Unit) {
        sourceListener = l
    }

    fun release() {
        sourceListener = null
        container.removeAllViews()
    }

    private fun select(source: RouteSource) {
        selected = source.id
        fill()
        listener.onSelected(source, source.id)
        sourceListener?.invoke(source)
    }

    private fun fill() {
        container.removeAllViews()
        for (source in sources) {
            val item = TextView(container.context).apply {
                text = source.name
                gravity = Gravity.CENTER
                val mark = if (source.id == selected) icon else 0
                setCompoundDrawablesWithIntrinsicBounds(0, source.icon, 0, mark)
                setOnClickListener {
                    select(source)
                    listener.onSelectionChanged(source, source.id)
                }
            }
            container.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
