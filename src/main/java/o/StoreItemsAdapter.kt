package o

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.core.R

/**
 * Adapter for store items.
 *
 * @param context current context
 * @param list list of items to draw
 * @property layoutType layout type of items
 * @property listener callback for clicks on items
 */
class StoreItemsAdapter<T : StoreListItem>(
    context: Context,
    list: List<T>,
    private val layoutType: StoreItemViewHolder.LayoutType,
    private val listener: Listener.Callback
) : ListAdapterBase<T, StoreItemViewHolder>(context, list), View.OnClickListener {

    /** Cache for item width. */
    private var width: Int = -1

    /**
     * Init of adapter.
     *
     * @param setting activity that handles item clicks
     * @param list list of items to draw
     * @param layoutType layout type of items
     */
    constructor(
        setting: StoreActivity,
        list: List<T>,
        layoutType: StoreItemViewHolder.LayoutType
    ) : this(setting, list, layoutType, createListener(setting))

    /**
     * Both box types inflate the same layout file, so bind receives layoutType to tell them apart.
     */
    override fun create(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): StoreItemViewHolder {
        // get correct view
        val v: View = when (layoutType) {
            StoreItemViewHolder.LayoutType.LIST ->
                inflater.inflate(R.layout.store_screen_item_list_small, parent, false)
            StoreItemViewHolder.LayoutType.BOX_BIG ->
                inflater.inflate(R.layout.store_screen_item_box, parent, false)
            StoreItemViewHolder.LayoutType.BOX_SMALL ->
                inflater.inflate(R.layout.store_screen_item_box, parent, false)
        }

        // eventually store correct size and then return new holder
        if (width > 0) {
            // The width is -1 until setWidth is called, and any non-positive value keeps the
            // inflated layout's width.
            v.layoutParams.width = width
        }
        return StoreItemViewHolder(v)
    }

    /**
     * Items of any other type stay unbound, but they still get the tag and the click listener.
     */
    override fun bind(holder: StoreItemViewHolder, item: T, position: Int) {
        // check multiple types of items
        when (item) {
            is StoreProductItem -> holder.bindItem(item, layoutType)
            is StoreEndItem -> holder.bindEnd(item, layoutType)
            is StoreEntryItem -> holder.bindEntry(item, layoutType)
            is StoreProviderItem -> holder.bindProvider(item, layoutType)
        }

        // add tag and on click listener
        holder.root().tag = item
        // onClick reads the item back from the view tag, so the tag must be set on the clicked
        // view.
        holder.setOnClickListener(this)
    }

    /**
     * Throws if the clicked view has no tag or its tag is not a StoreListItem.
     */
    override fun onClick(v: View) {
        // check if tag is correctly set
        val parent = v.tag!! as StoreListItem

        listener.onSelected(parent)
    }

    /**
     * Set desired width for items. Cached size is later used when creating holders.
     *
     * @param width desired item width
     */
    fun setWidth(width: Int) {
        // Only holders created after this call get the new width; existing ones keep theirs.
        this.width = width
    }

    companion object Listener {

        const val MAX_WIDTH = 8

        /**
         * Create listener that could be used for capturing events.
         *
         * @param setting activity that handles item clicks
         */
        private fun createListener(setting: StoreActivity): Callback {
            // Default callback that routes clicks to the activity's item handler.
            return StoreItemsListener(setting)
        }

        /**
         * Interface with capturing callback.
         */
        interface Callback {
            fun onSelected(parent: StoreListItem)
        }

        /**
         * Callback that routes a click on a store item to the item handler of the store screen
         * (this class shared its name with the map items listener, [o.StoreItemsListener]).
         */
        class StoreItemsListener(
            private val setting: StoreActivity
        ) : StoreItemsAdapter.Listener.Callback {

            /**
             * The cast throws if itemReceiver() is not a StoreItemHandler. Unknown item types are ignored.
             */
            override fun onSelected(parent: StoreListItem) {

                // capture and pass to correct listener
                when (parent) {
                    is StoreProductItem -> (setting.itemReceiver() as StoreItemHandler).showItem(parent)
                    is StoreEndItem -> (setting.itemReceiver() as StoreItemHandler).endItem(parent, true)
                    is StoreEntryItem -> (setting.itemReceiver() as StoreItemHandler).entryItem(parent, true)
                    is StoreProviderItem -> (setting.itemReceiver() as StoreItemHandler).provide(parent)
                }
            }
        }
    }
}
