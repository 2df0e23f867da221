package ui

import o.ListItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import java.security.InvalidParameterException

/**
 * Adapter that shows [ListItem]s as a grid of [GridButtonView] items, header items are shown
 * as [HeaderView]s.
 *
 * @param context can be any, just something that supply to [BaseItemAdapter]
 * @param items list with all [ListItem]s
 */
open class GridButtonAdapter(
    context: Context, items: List<*>
) : BaseItemAdapter(context, items), View.OnClickListener, View.OnLongClickListener {

    // IDs of specific element
    private val TYPE_GRID_BUTTON = 10
    /**
     * Only base type 1 is remapped to these values; other base types pass through unchanged.
     */
    private val TYPE_HEADER = 11

    /**
     * Listener for item selections.
     */
    private var itemSelectionListener: ItemSelectionListener? = null

    /**
     * Listener for clicks to items.
     */
    var clickListener: ClickListener? = null

    /**
     * Listener for long clicks to items.
     */
    var longClickListener: LongClickListener? = null

    override fun bindItem(holder: RecyclerView.ViewHolder, item: Any?, position: Int) {
        // A null item or one that is not a ListItem fails this cast.
        bind(holder, item as ListItem, position)
    }

    override fun getItemViewType(position: Int): Int {
        val type = super.getItemViewType(position)
        // Base type 1 is split into header and grid button; a null item at the position becomes a
        // grid button.
        return if (type == 1) {
            val item = itemAt(position, true) as ListItem?
            if (item != null && item.isHeader) {
                TYPE_HEADER
            } else{
                TYPE_GRID_BUTTON
            }
        } else {
            type
        }
    }

    /**
     * Any type other than the two below throws InvalidParameterException.
     */
    override fun onCreateItemHolder(inflater: LayoutInflater, parent: ViewGroup, type: Int): RecyclerView.ViewHolder? {
        return when (type) {
            TYPE_HEADER -> {
                // The cast requires the layout root to be a HeaderView; the indent is set once per
                // created holder.
                val headerView = inflater.inflate(R.layout.styled_subheader_primary, parent, false) as HeaderView
                headerView.setTextLeftIndent(DimenUtils.getPixelSize(R.dimen.component_padding_half))

                HeaderHolder(headerView)
            }
            TYPE_GRID_BUTTON -> {
                val v = inflater.inflate(R.layout.styled_grid_button_view, parent, false)
                GridHolder(v).apply {
                    // One adapter-wide listener serves every button; the clicked item is found
                    // later through the view tag.
                    button.setOnClickListener(this@GridButtonAdapter)
                    button.setOnLongClickListener(this@GridButtonAdapter)
                }.also { holder ->
                    onButtonCreated(holder.button)
                }
            }
            else -> throw InvalidParameterException("Unsupported type: $type")
        }
    }

    /**
     * A grid button stores its item in the tag for the click handlers. It is clickable only when
     * the item is enabled and it has a click or long-click listener or is selectable.
     */
    open fun bind(provider: RecyclerView.ViewHolder, item: ListItem, position: Int) {
        when(provider) {
            is HeaderHolder -> {
                // set header data
                val pos = position - selectedPosition()
                // Only a header at selectedPosition() has no line, e.g. with selectedPosition() 0,
                // the header at 0 has none and the one at 5 has one.
                provider.header.drawLine = pos != 0
                provider.header.text = item.label

            }
            is GridHolder -> {
                // set cached item to button
                provider.button.tag = item
                // set item enable/disable state
                provider.button.isClickable = item.isEnabled && (clickListener != null
                        || longClickListener != null || item.isSelectable)

                // let button to set up
                provider.button.setupFromItem(item)

                // call listener
                onButtonBound(provider.button, item, position)
            }
            else -> return
        }
    }

    /**
     * Called after a new [GridButtonView] is created.
     *
     * @param button a new instance of [GridButtonView]
     */
    open fun onButtonCreated(button: GridButtonView) { }

    /**
     * Called after a [GridButtonView] is bound to item data.

     * @param button instance of [GridButtonView] already bound to item data
     * * @param item [ListItem] data with all descriptions
     */
    open fun onButtonBound(button: GridButtonView, item: ListItem, position: Int) { }

    override fun onClick(v: View) {
        // Clicks on views without a ListItem tag are ignored.
        val item = v.tag as? ListItem ?: return
        // A selectable checkable view toggles, and its new state is written back to the item.
        if (item.isSelectable && v is Checkable) {
            (v as Checkable).run {
                // toggle item check status
                toggle()

                // store current state
                item.isChecked = isChecked
            }

            // notify listener
            itemSelectionListener?.also {
                // When itemSelectionListener is set, clickListener is not called for selectable
                // items.
                positionOf(item)
            } ?: clickListener?.onClick(this, item, positionOf(item))
        } else {
            // Non-selectable items, and views that are not Checkable, only notify the click
            // listener.
            clickListener?.onClick(this, item, positionOf(item))
        }
    }

    override fun onLongClick(v: View): Boolean {
        val item = v.tag as? ListItem ?: return false

        // Without a long-click listener this returns false, so the event is not consumed.
        return longClickListener?.onLongClick(this, item, positionOf(item), v) == true
    }

    /**
     * Listener for item selection actions.
     */
    interface ItemSelectionListener

    /**
     * Listener for grid item clicks.
     */
    interface ClickListener {

        /**
         * Method called when user clicks on one of grid items.
         *
         * @param adapter [GridButtonAdapter] for which method is called
         * * @param item [ListItem] on which user clicks
         * * @param position position in original data source
         */
         fun onClick(adapter: GridButtonAdapter, item: ListItem,
                                 position: Int)
    }

    /**
     * Listener for grid item long clicks.
     */
    interface LongClickListener {

        /**
         * Method called when user long clicks on one of grid items.
         *
         * @param adapter [GridButtonAdapter] for which method is called
         * * @param item [ListItem] on which user clicks
         * * @param position position in original data source
         * * @param viewClicked view on which user clicks
         * * @return `true` if event was consumed, otherwise `false`
         */
         fun onLongClick(
            adapter: GridButtonAdapter,
            item: ListItem,
            position: Int,
            viewClicked: View
        ) : Boolean

    }

    /**
     * Holder for header item.
     */
    class HeaderHolder(val header: HeaderView) : RecyclerView.ViewHolder(header) {
    }

    /**
     * Holder with [GridButtonView] inside.
     */
    class GridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast requires the grid button layout root to be a GridButtonView.
         */
        val button = itemView as GridButtonView
    }

}
