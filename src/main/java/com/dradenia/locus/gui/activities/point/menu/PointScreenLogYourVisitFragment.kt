/*
 * Shows a recycler-view menu with an online header above two items and an offline header above one
 * item. Each item is built by addItem from its id, and the click listener matches on the same ids.
 * The two online items start a log visit or a field note through the activity's pointMenu and then
 * close the drawer panel, while the offline item only closes it.
 */
package com.dradenia.locus.gui.activities.point.menu

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.WaypointActivity as PointScreen
import o.ContentBuilder
import o.ContentHolder
import o.GcServiceManager
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ResourceUtils

/**
 * Simple container that allows to decide between "publish online" and "store offline".
 */
class PointScreenLogYourVisitFragment : DialogFragment2() {

    // reference to activity
    private lateinit var act: PointScreen

    // identifiers of items
    private val logVisitId: Long = 1101L
    /**
     * The three ids must stay distinct, because addItem and the click handler pick the branch by
     * comparing against them.
     */
    private val fieldNoteId: Long = 1102L
    private val offlineId: Long = 1103L

    override fun getLogTag(): CharSequence {
        return ResourceUtils.getS(R.string.log_visit)
    }

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle {
        return DialogFragmentEx.DisplayStyle.INLINE
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // assign reference to activity
        act = ctx as PointScreen
    }

    override fun createContent(gen: ContentBuilder, savedInstanceState: Bundle?): ContentHolder {
        // use recycler view
        gen.setScrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)
        // The RECYCLER_VIEW scroll type set above is what allows the containerView cast to
        // RecyclerView when the menu is attached.
        val rh = gen.generateDefault()

        // prepare data
        val list = ArrayList<SpinnerItem>().apply {
            add(SpinnerItem.createHeader(R.string.online))
            addItem(logVisitId)
            addItem(fieldNoteId)
            add(SpinnerItem.createHeader(R.string.offline))
            addItem(offlineId)
        }

        // prepare menu
        val menuBuilder =
                MenuListBuilder(requireContext()) {
                    // add simple items
                    addItems(list, 0, true)

                    // handle click on menu item
                    setOnItemClickListener(object : MenuAdapter.ItemClickListener {
                        override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, event: Int) {
                            // An item whose id matches none of the three branches does nothing on
                            // click; the event argument is not used.
                            when (item.id) {
                            // online log visit
                                logVisitId -> {
                                    // Online actions close the drawer after starting, as the
                                    // offline branch does.
                                    act.pointMenu.startLogVisit()
                                    act.closeDrawerPanel()
                                }
                            // online field note
                                fieldNoteId -> {
                                    // Like the log-visit branch, this starts the action first and
                                    // then closes the drawer.
                                    act.pointMenu.startFieldNote()
                                    act.closeDrawerPanel()
                                }
                            // log visit offline
                                offlineId -> act.closeDrawerPanel()
                            }
                        }
                    })

                    // build menu
                    build()
                }

        // setup menu
        menuBuilder.attachTo(rh.containerView as RecyclerView)

        // The menu is already built and attached, so the holder is returned ready to display.
        return rh
    }

    // simple method for adding data
    private fun MutableList<SpinnerItem>.addItem(id: Long) {
        // The two online titles are taken from the active GC service's getText, while the offline
        // title is a plain string resource. An id outside the three gets neither a title nor a
        // description, but it is still added to the list.
        val view = SpinnerItem(id)
        if (id == logVisitId) {
            view.setTitle(GcServiceManager.getActiveService().getText(R.string.log_your_visit))
            view.setDescription(R.string.log_your_visit_desc)
        } else if (id == fieldNoteId) {
            view.setTitle(GcServiceManager.getActiveService().getText(R.string.upload_field_note))
            view.setDescription(R.string.upload_field_note_desc)
        } else if (id == offlineId) {
            view.setTitle(R.string.store_offline)
            view.setDescription(R.string.log_your_visit_offline)
        }

        this.add(view)
    }
}
