/*
 * Serves as the shared base for store screens that run inline inside a StoreActivity rather than
 * as their own dialogs. onAttach stores the activity in act and registers on the default EventBus,
 * and onDetach unregisters, so the two calls must stay paired. Helper methods turn labels, regions
 * and store items into SpinnerItem entries. The inner ContentView builds the scrolling grid:
 * setAdapter attaches an adapter with a header layout and a progress footer, onNewDataLoaded
 * notifies only the newly appended range, and showNoData swaps the grid for an info panel.
 * ContentView reads act in its init block, so it can only be created after onAttach.
 */
package com.dradenia.locus.features.store.gui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.BitmapTools
import app.ContentAdapter
import o.FabHelper
import o.EventBusEvents
import o.InfoPanelView
import app.ImageDownloader
import app.ImageLoader
import o.ImageUtils
import o.SignalStrengthUpdateRequest as ItemModel
import o.OfflineFileRegistry
import app.PagingScrollListener
import o.SpinnerItem
import app.StoreActivity
import app.StoreItem as StoreDataItem
import app.StoreLabel
import app.StoreRegion
import o.ThemeColors
import o.StringUtils
import o.ResourceUtils

import common.ViewFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

open class StoreFragmentBase : DialogFragmentEx() {

    // filed with current activity
    lateinit var act: StoreActivity

    fun getStoreActivity(): StoreActivity = act


    companion object


    /**
     * The icon is downloaded, turned into a drawable, tinted with the theme tint color and
     * converted back to a bitmap. If any step yields null, the entry simply has no icon. With
     * tintForeground, the bitmap is also passed through BitmapTools.circle. The label itself is
     * stored with setData.
     */
    fun createLabelItem(label: StoreLabel, tintForeground: Boolean): SpinnerItem {
        val item = SpinnerItem(label.id)
        item.setTitle(label.getName())
        if (StringUtils.isNotEmpty(label.getIconUrl())) {
            val downloaded = ImageDownloader.download(label.getIconUrl())
            var icon = if (downloaded != null) ImageUtils.toDrawable(downloaded) else null
            icon = if (icon != null) ImageUtils.tint(icon, ThemeColors.getTintColor()) else null
            val bitmap = if (icon != null) ImageUtils.toBitmap(icon) else null
            if (bitmap != null) {
                if (tintForeground) {
                    item.setIcon(BitmapTools.circle(bitmap, 0, 0))
                } else {
                    item.setIcon(bitmap)
                }
            }
        }
        item.setData(label)
        return item
    }

    fun createRegionItem(region: StoreRegion): SpinnerItem {
        val item = SpinnerItem(region.id)
        item.setTitle(region.name)
        item.setIcon(OfflineFileRegistry.getIconResource(region.id))
        // A region with no registered icon gets the empty placeholder drawable.
        if (item.getIcon() == null) {
            item.setIcon(R.drawable.var_empty_48)
        }
        item.setTag(region)
        return item
    }

    fun createItem(item: StoreDataItem): SpinnerItem {
        // The spinner id is derived from the hash code of the item's id rather than from the id
        // itself.
        val spinnerItem = SpinnerItem(item.id().hashCode())
        spinnerItem.setTitle(item.title())
        spinnerItem.setIcon(item.icon())
        spinnerItem.setTag(item)
        return spinnerItem
    }


    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle =
        DialogFragmentEx.DisplayStyle.INLINE

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // This throws ClassCastException if the fragment is attached to any other kind of
        // activity. Until this line runs, act is uninitialised.
        act = ctx as StoreActivity
        setAutoDisplayEnabled(true)
        // This registration is balanced by unregister in onDetach. Registering the same object
        // twice makes EventBus throw.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    open fun logState() {
        act.updateStoreDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusEvent(event: EventBusEvents.Event) {

    }

    /**
     * Returning null means no Dialog is built, which matches the INLINE display style.
     */
    override fun createDialog2(savedInstanceState: Bundle?): Dialog?  {
        // store does not need dialog
        return null
    }

    override fun isAutoDisplayEnabled(): Boolean {
        return false
    }


    /**
     * Manages the store content: a grid RecyclerView whose adapter receives contentLayout as its
     * header and a progress frame as its footer, plus a no-data panel shown in place of the list.
     * Subclasses decide through isFullSpanItem when the loading indicator appears.
     */
    abstract inner class ContentView(
        private val inflater: LayoutInflater,
        container: ViewGroup?) {

        // main content of fragment
        val rootView: View

        // view shown when no data is available
        private val viewNoData: InfoPanelView

        // list of items to present
        private val recyclerView: RecyclerView

        // adapter instance associated with recyclerView
        private var adapter: ContentAdapter<*>? = null

        // linear layout instance for header of recyclerView
        private val contentLayout: LinearLayout

        // view acting as footer of recyclerView. Indicating loading of content
        private val progressContainer: FrameLayout
        private val progressBar: ProgressBar

        // number of items from previously loaded content
        private var lastItemCount = 0

        init {
            rootView = inflater.inflate(R.layout.store_screen_content, container, false)

            viewNoData = rootView.findViewById(R.id.view_no_data)
            recyclerView = rootView.findViewById(R.id.recycler_view_base)

            val numOfColumns = ResourceUtils.getInt(R.integer.store_detail_num_of_columns)
            val gridLayoutManager = GridLayoutManager(act, numOfColumns, GridLayoutManager.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The first position spans up to two columns: with 3 columns it takes 2 cells,
                    // with 1 column it takes 1. Every other position takes one cell.
                    return if (position == 0) Math.min(numOfColumns, 2) else 1
                }
            }
            recyclerView.layoutManager = gridLayoutManager
            // When the listener pages further down, the progress bar is shown only if
            // isFullSpanItem accepts the position just past the previously loaded items. The
            // lambda always returns true.
            recyclerView.addOnScrollListener(PagingScrollListener(recyclerView.layoutManager!!,
                    PagingScrollListener.ScrollDirection.SCROLL_DOWN) { page, totalItemsCount, view ->
                    if (isFullSpanItem(lastItemCount)) {
                        FabHelper.show(progressBar)
                    }
                    true
            })

            contentLayout = LinearLayout(act)
            contentLayout.orientation = LinearLayout.VERTICAL

            // prepare footer
            val componentPadding = ResourceUtils.getDimen(R.dimen.component_padding)
            // The footer is a padded frame holding a progress bar. The bar starts hidden and is
            // shown by the paging listener and hidden again by onNewDataLoaded.
            progressContainer = FrameLayout(act)
            progressContainer.setPadding(componentPadding, componentPadding, componentPadding, componentPadding)
            progressBar = ProgressBar(act)
            progressBar!!.setVisibility(View.GONE)
            progressContainer!!.addView(progressBar)
        }

        fun setAdapter(adapter: ContentAdapter<*>) {
            this.adapter = adapter

            // setup recycler view
            recyclerView.setAdapter(adapter)

            // add content header
            adapter.addHeader(contentLayout)

            // add content footer
            adapter.addFooter(progressContainer)
            // This baseline count lets onNewDataLoaded work out how many items were appended.
            lastItemCount = adapter.getItemCount()

            // swap views
            FabHelper.hide(viewNoData)
            FabHelper.show(recyclerView)
        }

        fun onNewDataLoaded() {
            if (adapter != null) {
                val newItemCount = adapter!!.getItemCount()
                // When the count has not changed, nothing is notified and the progress bar stays
                // visible.
                if (newItemCount != lastItemCount) {
                    val newItemCountCorrect = newItemCount - lastItemCount
                    // This assumes new items were appended at the end of the data. For example,
                    // with lastItemCount 12 and newItemCount 22, 10 items are reported as
                    // inserted, starting at getDataCount() - 10.
                    adapter!!.notifyItemRangeInserted(
                        adapter!!.getDataCount() - newItemCountCorrect, newItemCountCorrect
                    )
                    lastItemCount = newItemCount

                    // free footer
                    FabHelper.hide(progressBar)
                }
            } else {
                Logger4.w("StoreFragmentBase", "onNewDataLoaded(), incorrectly set adapter")
            }
        }

        /**
         * Check if item on specified position is full span item or not.
         * @param position checked position.
         * @return `true` if full span is requred.
         */
        abstract fun isFullSpanItem(position: Int): Boolean

        fun addSubHeader(title: CharSequence) {
            // The cast requires the subheader layout to have a TextView as its root.
            val subHeader = addInflatedView(R.layout.styled_subheader_primary) as android.widget.TextView
            subHeader.setText(title)
        }

        fun addModelView(model: ItemModel) {
            val view = ViewFactory.create(act, model, contentLayout)
            contentLayout!!.addView(view)
        }

        fun addInflatedView(layoutId: Int): View {
            // Inflating with contentLayout as parent but attachToRoot false gives the view
            // matching layout params. The view is then added explicitly so it can be returned to
            // the caller.
            val view = inflater!!.inflate(layoutId, contentLayout, false)
            contentLayout!!.addView(view)
            return view
        }

        /**
         * Fills the info panel and hides the list. setAdapter reverses this swap.
         */
        fun showNoData(resIcon: Int, msgTop: CharSequence, msgBottom: CharSequence) {
            viewNoData!!.setContent(resIcon, msgTop, msgBottom)
            FabHelper.show(viewNoData)
            FabHelper.hide(recyclerView)
        }
    }
}
