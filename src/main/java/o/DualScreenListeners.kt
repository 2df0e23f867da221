package o

import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft

/*
 * Runnables and listeners of the left list of a dual screen; each hands its call to the list
 * through the static bridges of [DualScreenLeft].
 */

/** Loads the list's items (on a background thread). */
class FillViewsRunnable(private val left: DualScreenLeft, private val onDoneTask: Runnable?) : Runnable {
    override fun run() = DualScreenLeft.fillViewsFor(left, onDoneTask)
}

/** Shows the loaded items (on the UI thread). */
class ShowViewsRunnable(private val left: DualScreenLeft, private val onDoneTask: Runnable?) : Runnable {
    override fun run() = DualScreenLeft.showViewsFor(left, onDoneTask)
}

/** Click on a row in selection mode: the row goes to the activity. */
class DetailChildClickListener(private val left: DualScreenLeft) : ExpandableListView.OnChildClickListener {
    override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int,
                              childPosition: Int, id: Long): Boolean =
        DualScreenLeft.onChildClickDetailFor(left, parent, v, groupPosition, childPosition, id)
}

/** Click on a row: its detail opens. */
class SingleChildClickListener(private val left: DualScreenLeft) : ExpandableListView.OnChildClickListener {
    override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int,
                              childPosition: Int, id: Long): Boolean =
        DualScreenLeft.onChildClickSingleFor(left, parent, v, groupPosition, childPosition, id)
}

/** Long click on a row: its detail opens even when the row is locked. */
class ItemLongClickListener(private val left: DualScreenLeft) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean =
        DualScreenLeft.onItemLongClickFor(left, parent, view, position, id)
}
