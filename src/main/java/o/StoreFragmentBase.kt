/*
 * Turns store content (items, categories and providers) into StoreListItem rows, and provides an
 * inner holder that builds the store screen: a grid list with a header of titles and detail views
 * and a footer progress bar. The host activity is captured in attachBaseContext, and the holder
 * reads it in its init block, so a holder can only be created after that call. Paging works in a
 * loop: scrolling asks the subclass's loadMoreData with the current count, and onNewDataLoaded
 * later inserts whatever the adapter gained. bindAdapter must come before onNewDataLoaded, or only
 * a warning is logged.
 */
package o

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
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

open class StoreFragmentBase: BaseActivity() {
    // parent activity
    lateinit var apnSetting: HostActivity

    override fun isFlagEnabled(): Boolean {
        return false
    }

    // inline mode call
    override fun getMode(): Mode {
        return Mode.INLINE
    }

    // no dialog is created
    override fun onCreateDialog(bundle: Bundle?): Dialog? {
        return null
    }

    /**
     * newBase must be a HostActivity, or the cast throws ClassCastException. Event bus
     * registration starts here and is undone in onDetach.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        // keep reference to the parent activity
        apnSetting = newBase as HostActivity

        setFlag(true)

        // register for events
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()

        // unregister
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusEvent(e: StoreEvents.Update) {
    }

    open fun showApnInfo() {
        apnSetting.displayInfo()
    }

    /**
     * Build list item for selected item, with its tinted image, optionally mirrored.
     */
    fun buildEventWithImage(data: StoreContent.Item, mirror: Boolean): StoreListItem {
        return StoreListItem(data.id)
                .apply {
                    // add row data
                    row = data.name

                    // load image
                    if (data.imageUrl.hasText()) {
                        // Each step is a safe call, so a failed load, tint or conversion leaves
                        // image null and the item gets no image, since there is no fallback here.
                        val image = ImageLoader.loadBitmap(data.imageUrl)
                                ?.toDrawable()
                                ?.tint(ThemeColors.iconTint)
                                ?.toBitmap()

                        // differentiate between cases
                        image?.also {
                            // When mirror is true, a mirrored copy from BitmapTools is shown
                            // instead of the tinted bitmap.
                            when {
                                mirror -> {
                                    setImage(BitmapTools.mirror(it))
                                }
                                else -> {
                                    setImage(it)
                                }
                            }
                        }
                    }

                    // remaining
                    setData(data)
                }
    }

    /**
     * Build list item for selected category.
     */
    fun buildEvent(data: StoreContent.Category): StoreListItem {
        return StoreListItem(data.id)
                .apply {
                    // add row data
                    row = data.name

                    // set item image
                    setImage(IconLoader.getIcon(data.icon))
                    // If IconLoader gives no icon for data.icon, the empty placeholder drawable is
                    // used, so a category row always has an image.
                    if (getImage() == null) {
                        setImage(R.drawable.var_empty_48)
                    }

                    // remaining
                    setData(data)
                }
    }

    /**
     * Build list item from a provider.
     */
    fun buildEventFromProvider(data: StoreProvider): StoreListItem {
        return StoreListItem(data.id)
                .apply {
                    // add row data
                    row = data.name

                    // set logo of the store
                    if (data.logoUrl.hasText()) {
                        // Without a logo URL the row is left with no image.
                        setImage(Downloader.get().load(data.logoUrl))
                    }

                    // remaining
                    setData(data)
                }
    }

    /**
     * This is an inner class because it reads apnSetting. Constructing it before attachBaseContext
     * throws UninitializedPropertyAccessException.
     */
    abstract inner class StoreScreenHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup?) {
        private val rootView: View
        private val inflater = layoutInflater
        private val noDataView: NoDataView
        private val recyclerView: RecyclerView
        private val linearLayout: LinearLayout
        private val frameLayout: FrameLayout
        private val progressBar: ProgressBar
        private var storeAdapter: StoreAdapter<*>? = null
        /**
         * The adapter's dataCount as of the last bind or sync. It is the baseline for insert
         * notifications and is passed to loadMoreData.
         */
        private var loadedCount = 0

        init {
            rootView = inflater.inflate(R.layout.store_screen_content, viewGroup, false)
            noDataView = rootView.findViewById(R.id.view_no_data)

            recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view_base).apply {
                val numOfColumns = ResourceUtils.getInteger(R.integer.store_detail_num_of_columns)
                layoutManager = GridLayoutManager(apnSetting, numOfColumns,
                        RecyclerView.VERTICAL, false).apply {
                    // first item spans over at most two columns
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return when (position) {
                                // GridLayoutManager rejects a span larger than its column count,
                                // so min caps it. With 3 columns item 0 spans 2, and with 1 column
                                // it spans 1.
                                0 -> Math.min(numOfColumns, 2)
                                else -> 1
                            }
                        }
                    }
                }
                // layoutManager is non-null here because it is assigned just above.
                addOnScrollListener(object : EndlessScrollListener(layoutManager!!) {
                    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                        // The spinner appears only when the subclass reports that a load started.
                        // It is hidden in onNewDataLoaded, and only if the count changed.
                        if (loadMoreData(loadedCount)) {
                            progressBar.visible()
                        }
                    }
                })
            }

            // This container collects what addTitle, addItem and inflateLayout add. bindAdapter
            // installs it as the adapter header.
            linearLayout = LinearLayout(apnSetting).apply {
                orientation = LinearLayout.VERTICAL
            }

            // prepare progress bar
            frameLayout = FrameLayout(apnSetting).apply {
                val padding = ResourceUtils.getDimen(R.dimen.component_padding)
                setPadding(padding, padding, padding, padding)
            }
            progressBar = ProgressBar(apnSetting).apply {
                visibility = View.GONE
            }
            frameLayout.addView(progressBar)
        }

        /**
         * Bind new store adapter.
         */
        fun bindAdapter(info: StoreAdapter<*>) {
            // update values
            storeAdapter = info
            recyclerView.adapter = info
            info.addHeaderView(linearLayout)
            info.addFooterView(frameLayout)
            // Resets the baseline, so items already in the new adapter are not reported as
            // inserted later.
            loadedCount = info.dataCount

            // current status
            noDataView.gone()
            recyclerView.visible()
        }

        fun onNewDataLoaded() {
            storeAdapter?.also { adapter ->
                val newTotal = adapter.dataCount
                if (newTotal != loadedCount) {
                    // notify about newly added items
                    val added = newTotal - loadedCount
                    // Example: with dataCount going from 10 to 15 and itemCount 17, added is 5 and
                    // the range starts at 12.
                    adapter.notifyItemRangeInserted(adapter.itemCount - added, added)

                    // update local values
                    loadedCount = newTotal
                    // If no new data arrived, the count is unchanged and the progress bar stays as
                    // it was.
                    progressBar.gone()
                }
            } ?: also {
                Logger4.w("StoreFragmentBase", "onNewDataLoaded(), incorrectly set adapter")
            }
        }

        /**
         * Each store screen must override this method to decide when progress
         * bottom footer should be visible or not.
         */
        abstract fun loadMoreData(totalCount: Int): Boolean

        fun addTitle(title: CharSequence) {
            // inflateLayout has already added the view to the header, so setting the text is
            // enough. The cast fails if the layout root is not a SubheaderView.
            val view = inflateLayout(R.layout.styled_subheader_primary) as SubheaderView
            view.text = title
        }

        fun addItem(detail: StoreDetailItem) {
            linearLayout.addView(
                DetailItemView.createView(
                apnSetting, detail, linearLayout
            ))
        }

        fun inflateLayout(layoutId: Int): View {
            // Inflating with attachToRoot false and then adding the view by hand makes the
            // inflated view itself the return value, not the container.
            return inflater.inflate(layoutId, linearLayout, false).also {
                linearLayout.addView(it)
            }
        }

        fun rootView(): View {
            return rootView
        }

        /**
         * Replaces the list with the message view. A later bindAdapter switches back.
         */
        fun showInfo(iconId: Int, txtMsg: TextContent, txtSubMsg: TextContent? = null) {
            noDataView.setContent(iconId, txtMsg, txtSubMsg)
            noDataView.visible()
            recyclerView.gone()
        }
    }

    companion object {
        const val REQUEST_CODE = 8
    }
}
