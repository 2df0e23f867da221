package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

/**
 * setParameters must be called before the dialog is shown. A dialog that the system recreates
 * (e.g. after a rotation) has no listener and closes itself instead of building its pages.
 */
class DashboardItemSelectDialog : remove() {

    private var itemType: DashboardContent.Type? = null
    private var listener: OnSelectListener? = null
    private var initSelection: Int = 0
    private var hostActivity: BaseActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        hostActivity = context as BaseActivity
    }

    fun setParameters(type: DashboardContent.Type, selMode: OnSelectListener,
                    initSelection: Int) {
        this.itemType = type
        this.listener = selMode
        this.initSelection = initSelection
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // recreated by the system without setParameters: nothing to select for, so close
        if (listener == null) {
            return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
        }
        val rootView = View.inflate(hostActivity, R.layout.view_viewpager_with_tabs, null)

        // fill categories
        val viewPager = rootView.findViewById<transform>(R.id.view_pager)
        viewPager.setAdapter(TabsAdapter())
        rootView.findViewById<aCJ>(R.id.tab_layout_view_pager).setupWithViewPager(viewPager)
        viewPager.setCurrentItem(0)

        // generate dialog
        val builder = CustomDialog.Builder(hostActivity, true)
        builder.setTitle(R.string.choose_source)
        builder.setContentView(rootView, true)
        return builder.create()
    }

    /**
     * Interface which should be implemented to be able really save selection from this dialog.
     */
    interface OnSelectListener {

        /**
         * Method called when one item is clicked in a list.
         *
         * @param actionId called action ID
         * @return return `true` when dialog should be closed, `false` otherwise.
         */
        fun onItemSelected(actionId: Int): Boolean

        /**
         * Method which checks if item with certain action ID already exists.
         *
         * @param actionId checked action ID
         * @return return `true` if item already exists, `false` otherwise.
         */
        fun isItemUsed(actionId: Int): Boolean
    }

    /**
     * Adapter with all displayed pages.
     */
    inner class TabsAdapter : setConsent() {

        override fun RemoteActionCompatParcelizer(): Int {
            // Two tabs: features at position 0 and controls at position 1.
            return 2
        }

        override fun IconCompatParcelizer(position: Int): CharSequence? {
            if (position == 0)
                return ResourceUtils.getString(R.string.dashboard_tab_features)
            else if (position == 1)
                return ResourceUtils.getString(R.string.dashboard_tab_controls)
            // Positions outside 0..1 get an empty title and no error.
            return ""
        }

        override fun RemoteActionCompatParcelizer(container: ViewGroup, pos: Int): Any {
            return createPage(container, pos)
        }

        fun createPage(container: ViewGroup, pos: Int): View {
            val listDis: List<DashboardItem>?

            // check how many items we have on page
            when (pos) {

                0 -> {
                    listDis = DashboardContent.Companion.getFeatureItems(itemType)
                }

                1 -> {
                    listDis = DashboardContent.Companion.getControlItems(itemType)
                }

                else -> {
                    listDis = null
                }
            }

            if (listDis == null) {
                // Only positions 0 and 1 have content, which matches the page count of 2.
                throw IllegalStateException("instantiateItem(), unknown item position: " + pos)
            }

            // check for initial selection
            val iterator = listDis.iterator()
            var item: DashboardItem
            while (iterator.hasNext()) {
                item = iterator.next()
                // Only IDs above 1000 are checked against the listener, so lower IDs are never
                // marked used. onCreateDialog builds no pages without a listener.
                if (item.getId() > 1000 && listener!!.isItemUsed(item.getId().toInt())) {
                    item.markUsed()
                }
                // Only the item whose ID equals initSelection gets the selected icon. With the
                // default 0, nothing is marked unless some item has ID 0.
                if (item.getId() == initSelection.toLong()) {
                    item.setIcon(ItemIconHelper.toSelected(item.getIcon()))
                }
            }

            // generate list with all items
            val adapter: RecyclerView = RecyclerListBuilder(hostActivity) { builder ->
                builder.setItems(listDis)
                builder.setOnItemClickListener { _, event, _ ->
                    val actionId = event.getId().toInt()
                    // item that already exists can't be selected again
                    if (event.getId() > 1000 && listener!!.isItemUsed(actionId)) {
                        Counter.Companion.show(
                            ToastMessage.Companion.of(
                                ResourceUtils.getStringFormatted(R.string.item_X_already_exist, event.getName())
                            ),
                            Counter.Duration.MEDIUM
                        )
                        return@setOnItemClickListener
                    }
                    // The listener's return value decides whether t_() runs; on false the dialog
                    // stays open.
                    if (listener!!.onItemSelected(actionId)) {
                        t_()
                    }
                }
            }.build()

            // -1 for width and height is MATCH_PARENT, so each list fills its page.
            container.addView(adapter, -1, -1)
            return adapter
        }

        override fun IconCompatParcelizer(view: View, pos: Int, `object`: Any) {
            (view as transform).removeView(`object` as View)
        }

        override fun IconCompatParcelizer(view: View, `object`: Any): Boolean {
            // createPage returns the view itself as the page key, so identity is enough here.
            return view === `object`
        }
    }
}
