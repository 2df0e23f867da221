/*
 * Shows the search activity's search methods as an inline dialog holding a recycler menu, and
 * marks the method stored in the activity's search type as checked. When an item is clicked, the
 * fragment hands it to the activity, recomputes the checks and redraws the list. Everything
 * depends on the fragment being attached to a SearchActivity: onAttach keeps the cast context in
 * act, and createContent and updateCheckedItems read the items and the search type through it.
 */
package com.dradenia.locus.features.search

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import o.AppContext
import o.ContentBuilder
import o.ContentHolder
import o.MenuAdapter
import o.MenuListBuilder
import o.ResourceUtils
import o.SearchActivity
import o.SearchType
import o.ContentToolbar
import o.SpinnerItem
import com.dradenia.locus.core.R

/**
 * Dialog fragment that allows user to choose from available search dialogs.
 */
class SearchMenuFragment : DialogFragment2() {

    // reference on main activity
    private lateinit var act: SearchActivity

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle {
        return DialogFragmentEx.DisplayStyle.INLINE
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // and every later use of act relies on this having run first.
        this.act = ctx as SearchActivity
    }

    override fun getLogTag(): CharSequence {
        return ResourceUtils.getS(R.string.search)
    }

    /************************************************
     *  VIEW CREATION
     ************************************************/

    override fun createContent(gen: ContentBuilder, bundle: Bundle?): ContentHolder {
        // prepare current values
        updateCheckedItems()

        // create recycler
        gen.setScrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)

        // create content
        val content = gen.build()
        // The builder fills the recycler view that build() made because the scroll type was set to
        // RECYCLER_VIEW just above; the cast in setRecyclerView depends on that setting.
        MenuListBuilder.create(requireContext()) {
            setItems(act.searchItems, 1, true)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // set new search method
                    act.selectItem(item, true)

                    // refresh states
                    updateCheckedItems()
                    // Redraws every row rather than only the clicked one, because a new selection
                    // also clears the check of the previously selected item.
                    adapter.notifyDataSetChanged()
                }
            })
            showDividers()
            setPadding(ResourceUtils.getDimen(R.dimen.component_padding_half))
        }.setRecyclerView(content.containerView as RecyclerView)

        return content
    }

    override fun setupToolbar2(toolbar: ContentToolbar) {
        super.setupToolbar2(toolbar)
        AppContext.dialogButtons().setupMenu(
                toolbar, 11)
    }

    /************************************************
     *  PRIVATE FUNCTIONS
     ************************************************/

    /**
     * Update all 'checked' items based on current
     * settings.
     */
    private fun updateCheckedItems() {
        // get current selected search method
        val currentSearchType = SearchType.fromId(act.searchType.value)

        // update all 'checked' values
        for (item in act.searchItems) {
            // Only items whose id equals the stored search type's id stay checked. For example,
            // with type id 3 only the item with id 3L is checked and all others are cleared, so a
            // check from an earlier selection never lingers.
            item.isChecked = item.id == currentSearchType.id.toLong()
        }
    }
}
