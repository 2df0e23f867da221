package common

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import o.AppSettings
import o.PlaceContract
import o.PlaceResultParser

/**
 * A part of a screen shown or hidden by its header (text view [R.id.text_view_expand] in
 * [root]); its state is kept in the settings under [key]. [listener] shows or hides the part.
 */
class ExpandableSection(root: View, private val index: Int, private val key: String,
                        private val listener: Listener) {

    /** Shows ([visible]) or hides the section's part, animated when [animate]. */
    fun interface Listener {
        fun onVisibilityChanged(visible: Boolean, animate: Boolean)
    }

    private val header: TextView = root.findViewById(R.id.text_view_expand)
    private var lessRes = 0
    private var moreRes = 0
    private var expanded = AppSettings.get(key + index, false)

    init {
        header.setOnClickListener { setExpanded(!expanded, true) }
        listener.onVisibilityChanged(expanded, false)
    }

    /** Header texts: [lessRes] while expanded, [moreRes] while collapsed. */
    fun setLabels(lessRes: Int, moreRes: Int) {
        this.lessRes = lessRes
        this.moreRes = moreRes
        updateHeader()
    }

    fun isExpanded(): Boolean = expanded

    /** Expands or collapses the section (stored), animated when [animate]. */
    fun setExpanded(expanded: Boolean, animate: Boolean) {
        this.expanded = expanded
        AppSettings[key + index] = expanded
        updateHeader()
        listener.onVisibilityChanged(expanded, animate)
    }

    private fun updateHeader() {
        val res = if (expanded) lessRes else moreRes
        if (res != 0) header.setText(res)
    }
}

/** Lists whose rows are moved by dragging. */
object ItemTouchRegistry {

    /** A list's adapter that moves its rows. */
    interface Movable {
        fun move(fromPosition: Int, toPosition: Int)
    }

    /** Rows of [list] ([adapter]) move by dragging; [callback] hears of each move and drag. */
    @JvmStatic
    fun attach(list: RecyclerView, adapter: Movable, callback: DragHelper.DragCallback): ItemTouchHelper {
        val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                val fromPosition = from.bindingAdapterPosition
                val toPosition = to.bindingAdapterPosition
                adapter.move(fromPosition, toPosition)
                return callback.onMove(fromPosition, toPosition)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                callback.onDragStateChanged(actionState, viewHolder?.itemView,
                    actionState == ItemTouchHelper.ACTION_STATE_DRAG)
            }
        })
        helper.attachToRecyclerView(list)
        return helper
    }
}

/**
 * The points of a navigation on the navigate-to screen, one row each (its name); a row's
 * [ViaPointViewHolder.getLocator] asks the place picker for a new place of the point. The answer
 * comes to [fragment]'s onActivityResult with request code [REQUEST_PLACE] + the row's position.
 */
class ViaPointAdapter(private val fragment: Fragment, private val points: MutableList<ViaPoint>) :
    RecyclerView.Adapter<ViaPointAdapter.ViaPointViewHolder>(), ItemTouchRegistry.Movable {

    inner class ViaPointViewHolder(val text: TextView) : RecyclerView.ViewHolder(text) {

        private val locator = Locator()

        fun getLocator(): Locator = locator

        /** Picks a new place for the point of this row. */
        inner class Locator {
            fun request() {
                PlaceResultParser.startPicker(fragment,
                    PlaceContract.Request(REQUEST_PLACE + bindingAdapterPosition))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViaPointViewHolder {
        val text = TextView(parent.context)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = (16 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad, pad, pad)
        return ViaPointViewHolder(text)
    }

    override fun onBindViewHolder(holder: ViaPointViewHolder, position: Int) {
        holder.text.text = points[position].name
        holder.text.setOnClickListener { holder.getLocator().request() }
    }

    override fun getItemCount(): Int = points.size

    override fun move(fromPosition: Int, toPosition: Int) {
        java.util.Collections.swap(points, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    /** Shows the points anew. */
    fun refresh() {
        notifyDataSetChanged()
    }

    companion object {
        /** First request code of the place picker's answers (the navigate-to page's REQUEST_PLACE). */
        const val REQUEST_PLACE = 20120
    }
}

/**
 * Route type choice and compute button of a screen (button [R.id.button_compute] in [root]):
 * the button asks [listener] to compute the route of the chosen type. [routeType] is the type
 * the panel starts with.
 */
class LocationPanel(root: View, private var routeType: Int, private val listener: LocationPanelListener) {

    interface LocationPanelListener {
        fun onComputeRequested(type: RouteTypeEvent, index: Int)
        fun onCancel(type: RouteTypeEvent, index: Int)
    }

    private val button: ImageButton = root.findViewById(R.id.button_compute)
    private var position = 0
    private var typeListener: ((RouteTypeEvent) -> Unit)? = null

    init {
        button.setOnClickListener { listener.onComputeRequested(RouteTypeEvent(position), routeType) }
    }

    fun setIcon(iconRes: Int) {
        button.setImageResource(iconRes)
    }

    fun setEnabled(enabled: Boolean) {
        button.isEnabled = enabled
    }

    /** The panel is shown again: [onTypeChanged] hears of the chosen type, first of the current one. */
    fun resume(onTypeChanged: (RouteTypeEvent) -> Unit) {
        typeListener = onTypeChanged
        onTypeChanged(RouteTypeEvent(position))
    }

    fun onPause() {
        typeListener = null
    }
}
