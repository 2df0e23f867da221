package o

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Space
import java.util.Locale
import com.dradenia.android.library.core.R

/**
 * Basic sectioned list adapter for displaying fixed items with optional section headings.
 */
open class SectionAdapter(
    private val itemContext: Context,
    val items: List<ListEntry>
) : ArrayAdapter<ListEntry>(itemContext, 0, items) {

    /**
     * Controls where multiline cells (with secondary text) are allowed.
     */
    enum class DividerMode {
        /** Always allow multiline cells. */
        ALWAYS,

        /** Only allow multiline cells in the basic layout. */
        ONLY_BASIC,

        /** Only allow multiline cells in the dropdown layout. */
        ONLY_DROPDOWN,

        /** Never allow multiline cells. */
        NEVER
    }

    // Limits the layouts in which multiline cells are used.
    var displayMode: DividerMode = DividerMode.ALWAYS

    // Only true if any item has a non-null icon set. This is used to set the initial display
    // mode for new views (but individual views may be changed with setDisplayMode).
    private var hasIcons = false

    /** Should the adapter display multiline cells? */
    private var multiline = false

    // Filter returned by getFilter().
    private val itemFilter = ItemFilter()

    // Snapshot of all items, taken lazily on first use.
    private val filteredItems: ArrayList<ListEntry> by lazy {
        // Built on first access from the adapter's current contents. Null items are skipped. This
        // runs before any publishResults call clears the list, so it holds the full set that every
        // later filter searches.
        ArrayList<ListEntry>().also { list ->
            for (x in 0 until count) {
                val item = getItem(x)
                item?.apply { list.add(item) }
            }
        }
    }

    // Monitor object used with synchronized statements in class
    private val lock = Any()

    /**
     * Scanned once at construction. Later changes to the items do not update hasIcons or
     * multiline.
     */
    init {
        for (e in items) {
            if (e.icon != null) {
                hasIcons = true
            }
            // One item with non-blank text turns on multiline for every row, not just that one.
            if (e.text.isNotBlank()) {
                multiline = true
            }
        }
    }

    /**
     * Returning false makes the list ask isEnabled for each position, which keeps sub-headers from
     * being clickable.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        // Sub-header rows are never enabled. Other rows follow selectable, and a missing item
        // counts as enabled.
        if (getItemViewType(position) != 0) {
            return false
        }

        val item = getItem(position)
        return item?.selectable ?: true
    }

    override fun getItemViewType(position: Int): Int {
        // A missing item gets id -1, so it is treated as a normal row.
        val id = getItem(position)?.id ?: -1L
        // Sub-header items carry this id
        return if (id == -9223372036854775807L) 1 else 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(pos: Int): Long {
        // Positions with no item report -1 as their id.
        return getItem(pos)?.id ?: -1L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, false)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, true)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup, dropdown: Boolean): View {
        // Extract the item, a missing item gets an empty view
        val item = getItem(position)
            ?: return Space(itemContext)
        val id = item.id

        // Return view based on type
        return if (id == -9223372036854775807L) {
            // Only a recycled subheader view can be reused here. Any other view type causes a
            // fresh inflation.
            val v = if (convertView is InlineSubheaderView) {
                convertView
            } else {
                LayoutInflater.from(context)
                    .inflate(R.layout.styled_subheader_primary, parent, false) as InlineSubheaderView
            }
            // Only draw a divider line if this is not the topmost subheader.
            v.setDrawLine(position != 0)
            v.setText(item.headerText)
            v
        } else {
            // Decide if we will use multiple lines
            var multiline = multiline
            // These rules can only turn multiline off for this row. For example, ONLY_BASIC with
            // dropdown=true gives a single-line row.
            if (multiline) {
                // Lines might be disabled for either basic or dropdown layout
                if (displayMode == DividerMode.ONLY_BASIC && dropdown) {
                    multiline = false
                }
                if (displayMode == DividerMode.ONLY_DROPDOWN && !dropdown) {
                    multiline = false
                }
                if (displayMode == DividerMode.NEVER) {
                    multiline = false
                }
            }
            // Display mode is set only on newly created views. Recycled views keep the mode they
            // already have.
            val view = ((convertView as? ListItemView)
                ?: ListItemView(itemContext).apply {
                    // Configure new view styling based on whether adapter has icons set.
                    setDisplayMode(if (hasIcons) 1 else 0)
                })
            view.setupFromItem(item)

            // Apply removal of secondary text
            if (!multiline) {
                // This runs after setupFromItem, so it overrides the secondary text the item
                // supplied.
                view.setTextSec("")
            }
            view.setMultiline(multiline)

            // Apply enabled setting.
            view.isEnabled = isEnabled(position)
            // This runs last, so subclass changes take precedence over the default binding and the
            // enabled state.
            onBindItem(view, item, position)
            view
        }
    }

    override fun getFilter(): Filter {
        return itemFilter
    }

    /**
     * For subclasses: A chance to bind additional data from the item to the view.
     */
    open fun onBindItem(v: ListItemView, item: ListEntry, itemPosition: Int) {
        // Nothing is done here, but subclasses can override this method to do additional setup on the view.
    }

    /** Performs filtering on the list of [ListEntry] through [filteredItems] cache variable.  */
    private inner class ItemFilter : Filter() {
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            // Initiate the filter operation
            val results = FilterResults()
            // A null or empty prefix returns every cached item.
            if (prefix != null && prefix.isNotEmpty()) {
                // If there is a search prefix, match to item names in lowercase.
                val searchKey = prefix.toString().lowercase(Locale.ROOT)
                val arr = ArrayList<ListEntry>()

                // Match if the text or any of its words starts with the searchKey
                val selected: (String) -> Boolean = { searchText ->
                    if (searchText.startsWith(searchKey)) {
                        true
                    } else {
                        // For example, with "old mill road" and key "mi", the whole text fails
                        // startsWith, but the word "mill" matches. Repeated spaces produce empty
                        // parts, and these never match a non-empty key.
                        val parts = searchText.split(" ".toRegex())
                        // Find last index of non-empty string
                        val endIdx = parts.indexOfLast { it.isNotEmpty() }
                        // Only process if we found something, take parts up to last non-empty string
                        val filteredParts = if (endIdx >= 0) parts.take(endIdx + 1) else emptyList()
                        filteredParts.any { it.startsWith(searchKey) }
                    }
                }

                for (li in filteredItems) {
                    // Both sides are lowercased with Locale.ROOT, so matching does not depend on
                    // the device language.
                    val searchText = li.searchText.toString().lowercase(Locale.ROOT)
                    if (selected(searchText)) {
                        arr.add(li)
                    }
                }
                results.values = arr
                results.count = arr.size
            } else {
                // For empty search the cached list of all items is used
                synchronized(lock) {
                    // Copy the list so that the cache is not modified during subsequent filtering
                    val values = ArrayList(filteredItems)
                    results.values = values
                    results.count = values.size
                }
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Replace the current items with the results
            clear()
            if (results != null) {
                // performFiltering always stores an ArrayList<ListEntry> here, which is what makes
                // this cast hold.
                @Suppress("UNCHECKED_CAST")
                addAll(results.values!! as ArrayList<ListEntry>)
            }

            // Notify that results have been updated
            notifyDataSetChanged()
        }
    }

    companion object
}
