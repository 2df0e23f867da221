/*
 * Shows all labels from LabelRegistry as a list view. Each label is turned into a list item;
 * visibility and binding are then delegated back to the Label stored in the item. The host
 * activity is cached in onCreate and used later, so the host must be a BaseActivity and also a
 * DragEndHandler.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu as Attribute
import androidx.fragment.app.Fragment

/**
 * Screen listing all labels.
 */
class LabelsFragment : Fragment() {

    private var baseActivity: BaseActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null host that is not a BaseActivity fails this cast; a null host is stored and
        // later fails at baseActivity!!.
        baseActivity = (activity as BaseActivity?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val items = LabelRegistry.instance.labels().map { it.toItem() }.toMutableList()
        return ItemListView(baseActivity!!).apply {
            setItems(items, 0, useDownTransition = true)
            build()
            scrollToTop()
            setListener(object : ItemListAdapter.Listener {

                override fun isVisible(item: ListItem): Boolean {
                    return item.value<Label>()!!.isVisible
                }

                override fun bind(item: ListItem, view: View) {
                    // Attribute is android.widget.PopupMenu under an import alias, anchored to the
                    // bound view.
                    val popup = Attribute(baseActivity!!, view)
                    item.value<Label>()!!.bind(this@LabelsFragment.activity!! as DragEndHandler, popup)
                    popup.show()
                }
            })
        }.createView()
    }
}
