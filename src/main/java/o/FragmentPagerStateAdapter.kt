package o

import app.ViewUtils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import java.util.Hashtable
import app.Logger4
import app.RowState
import androidx.fragment.app.FragmentStatePagerAdapter as StatePagerAdapter

/**
 * Base extension of [StatePagerAdapter] working
 * on non-integer IDs.
 *
 * @property fragmentManager fragment manager for adapter
 */
abstract class FragmentPagerStateAdapter(
    private val fragmentManager: FragmentManager
) : StatePagerAdapter(fragmentManager) {

    /**
     * Container with list of all created fragments.
     */
    private val fragments = Hashtable<Int, Fragment>()

    /**
     * List of all IDs, ordered based on real position.
     */
    @get:JvmName("getItemIdList")
    private val itemIds: List<Long> by lazy {
        // Evaluated once on first use, so the page count and order stay fixed afterwards even if
        // getItemIds would later return a different list.
        getItemIds()
    }

    // ++ OVERRIDDEN FROM: StatePagerAdapter ++

    override fun getCount(): Int = itemIds.size

    override fun getItem(position: Int): Fragment {
        // Positions outside the ID list throw here; unlike getItemId and getPageTitle, there is no
        // range guard.
        val itemId = itemIds[position]
        // A null from createFragment yields a blank Fragment, so the pager never receives null for
        // a page.
        return createFragment(itemId) ?:
            Fragment()
    }

    /**
     * Out-of-range positions map to 0, which cannot be told apart from a real item whose ID is 0.
     */
    fun getItemId(position: Int): Long {
        return if (position >= 0 && position < itemIds.size) {
            itemIds[position]
        } else {
            0
        }
    }

    /**
     * Remembers the fragment per position so findFragment can return it; a later call for the same
     * position replaces the entry.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    /**
     * Out-of-range positions get an empty title instead of an exception.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return if (position >= 0 && position < itemIds.size) {
            val itemId = itemIds[position]
            getTitle(itemId)
        } else {
            ""
        }
    }

    // ++ VIEW HELPERS ++

    /**
     * Find current fragment in [position] in pager.
     *
     * @param position position of item
     * @return fragment or `null` if not found
     */
    fun findFragment(position: Int): Fragment? = fragments[position]

    /**
     * Find current fragment based in [itemId] from [getItemId] in pager.
     * @param itemId ID of fragment
     * @return fragment or null if not found
     */
    fun findFragmentById(itemId: Long): Fragment? {
        // Returns null both when the ID is unknown and when its page has not been instantiated
        // yet.
        val position = indexOfItemId(itemId)
        return if (position >= 0) {
            fragments[position]
        } else {
            null
        }
    }

    /**
     * Find index position for item with [itemId]. If not found value `-1` will be
     * returned.
     *
     * @param itemId ID of item
     * @return position for this item or `-1` if item is not found
     */
    fun indexOfItemId(itemId: Long): Int {
        // Linear scan; with duplicate IDs the first matching position wins.
        for (i in 0 until itemIds.size) {
            if (itemIds[i] == itemId) {
                return i
            }
        }
        return -1
    }

    /**
     * Clear all internal data, that we can release memory.
     */
    fun destroy() {
        // Any failure, such as committing after the manager saved its state, is logged and
        // swallowed so the cache is still cleared below.
        try {
            val transaction = fragmentManager.beginTransaction()
            // fragments are keyed by pager position, which need not start at 0
            for (fragment in fragments.values) {
                if (fragment != null) {
                    // The view is released before the fragment is removed, while the fragment
                    // still holds it.
                    ViewUtils.unbindViews(fragment.view, false)
                    transaction.remove(fragment)
                }
            }
            transaction.commit()
            // Runs the commit immediately so the fragments are gone before the cache is cleared.
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            Logger4.e(e, "destroy()")
        }

        // Runs even when the transaction failed, so no fragment references remain afterwards.
        fragments.clear()
    }

    /**
     * Find current fragment of the item with [itemId], as [findFragmentById].
     */
    fun findFragment(itemId: Long): Fragment? = findFragmentById(itemId)

    /**
     * Current fragment in [position] in pager, as [findFragment].
     */
    fun getFragmentAt(position: Int): Fragment? = findFragment(position)

    /**
     * ID of the item in [position], as [getItemId].
     */
    fun getItemIdAt(position: Int): Long = getItemId(position)

    /**
     * Position of the item with [itemId], `-1` if not found, as [indexOfItemId].
     */
    fun getPosition(itemId: Long): Int = indexOfItemId(itemId)

    // ++ METHODS TO OVERRIDE ++

    /**
     * Get title for item with specific [itemId].
     *
     * @param itemId ID of item
     * @return title for chosen item
     */
    open fun getTitle(itemId: Long): CharSequence = getPageTitle(itemId) ?: ""

    /**
     * Title of the item with [itemId], under the name some screens give it; `null` for none.
     */
    open fun getPageTitle(itemId: Long): CharSequence? = null

    /**
     * List of all item IDs, that should be displayed. List is ordered based
     * on real position. Items in pager will be displayed in the same order
     * in which they will be return by this method.
     *
     * @return list of all item IDs
     */
    open fun getItemIds(): List<Long> = getPages()

    /**
     * List of all item IDs to display, in order, under the name some screens give it.
     */
    open fun getPages(): List<Long> = getIds()

    /**
     * List of all item IDs to display, in order, under the name some screens give it.
     */
    open fun getIds(): List<Long> = emptyList()

    /**
     * Get fragment for item with specific [itemId]. Return `null` only in case that
     * fragment hasn't been found. In this case an empty fragment will be
     * displayed.
     *
     * @param itemId ID of item
     * @return chosen fragment or `null` if not able to find
     */
    open fun createFragment(itemId: Long): Fragment? = getItem(itemId)

    /**
     * Fragment for the item with [itemId], under the name some screens give it; `null` if none.
     */
    open fun getItem(itemId: Long): Fragment? = null

    /**
     * Class that represents one item used in ListView or RecyclerView.
     *
     * @param holderView root view from which holder will be created
     */
    class Type private constructor(
        holderView: View
    ) : RecyclerView.ViewHolder(holderView) {
        companion object {

            /**
             * Create default ViewHolder holder for specific view.
             *
             * @param inflater inflater to use in construction
             * @param parent parent view
             * @param style desired style for content
             * @return newly created view holder
             */
            fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                style: ListConfig.ItemStyle
            ): Type {
                // STANDARD builds the content view directly, filling the width and wrapping its
                // height; CARDS inflates a card layout that must contain list_item_view.
                val view = when (style) {
                    ListConfig.ItemStyle.STANDARD -> {
                        ListItemView(inflater.context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                    }
                    ListConfig.ItemStyle.CARDS -> {
                        // attachToRoot is false because RecyclerView attaches the holder view
                        // itself.
                        inflater.inflate(
                            R.layout.view_list_item_card,
                            parent,
                            false
                        )
                    }
                }
                return Type(view)
            }
        }

        /**
         * Reference to content.
         */
        val content: ListItemView

        /**
         * Construct instance of [Type].
         *
         * @param holderView root view from which to build holder
         */
        init {
            // The content is the root view itself or the list_item_view child of a card; any other
            // view type is rejected.
            content = when (holderView) {
                is ListItemView -> holderView
                is ViewGroup -> {
                    holderView.findViewById(R.id.list_item_view)
                }
                else -> {
                    throw IllegalArgumentException(
                        "Invalid view for holder: $holderView"
                    )
                }
            }
        }

        /**
         * The row, as [content].
         */
        val row: ListItemView
            get() = content

        /**
         * Applies the [state] the row is shown in. The spinner takes the touches on its rows (to
         * open, to pick one), so the row keeps clicks of its own only in the drop-down list and
         * only when bound clickable.
         */
        fun bindState(state: RowState) {
            val ownClicks = state == RowState.DROP_DOWN && content.isClickable
            content.isClickable = ownClicks
            content.isLongClickable = ownClicks
        }

        /**
         * Bind content to data.
         *
         * @param item item with other data
         */
        fun bind(item: ListItemData) {
            // set item edge
            content.setEdgeSymbol(
                AndroidComponentsImpl.dragSymbolDrawable()
            )

            // set margins if needed
            content.updateMarginParams {
                // The height is fixed at 24dp converted to pixels on every bind.
                height = ScreenSize.dpToPx(24f).toInt()
                // The top margin is reset to 0 when not requested, so recycled holders do not keep
                // a previous margin.
                topMargin = if (content.useTopMargin()) {
                    ResourceUtils.getDimensionPx(R.dimen.component_padding)
                } else {
                    0
                }
            }

            // configure start padding
            if (content.startContentType() == 0) {
                // Double start padding is applied only when startContentType is 0; refreshPadding
                // makes it take effect.
                content.setInnerPaddingStart(
                    ResourceUtils.getDimensionPx(R.dimen.component_padding_double)
                )
                content.refreshPadding()
            }

            // set data
            ListItemData.bind(item, this, content.contentContainer())
        }
    }

    /** Current fragment in [position], as [findFragment]. */
    fun getItemAt(position: Int): Fragment? = findFragment(position)

    /** ID of the item in [position], as [getItemId]. */
    fun getIdAt(position: Int): Long = getItemId(position)

    /** Position of the item with [itemId], `-1` if not found, as [indexOfItemId]. */
    fun getPositionById(itemId: Long): Int = indexOfItemId(itemId)
}
