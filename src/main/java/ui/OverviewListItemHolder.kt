/*
 * Holds the child views of one list item with an overview area, so a RecyclerView adapter can fill
 * them without repeated lookups. create inflates the layout for a parent group, and the
 * constructor first finds the inner container. It then looks up the top image, the two extra
 * layouts and the bottom list item inside that container. The getters return these cached views.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.R
import o.ListItemView

/**
 * The private constructor means instances come only from create, which guarantees the expected
 * layout was inflated.
 */
class OverviewListItemHolder private constructor(holderView: View) : RecyclerView.ViewHolder(holderView) {
    private val imageViewTop: ImageView
    private val viewInnerContainer: ViewGroup
    private val linearLayoutExtraRight: LinearLayout
    private val linearLayoutExtraLeft: LinearLayout
    private val itemViewBottom: ListItemView

    init {
        // The other four views are searched only inside this container, so they must be its
        // descendants; a missing id makes the non-null cast fail here in construction.
        viewInnerContainer = holderView.findViewById<View>(R.id.view_inner_container) as ViewGroup
        imageViewTop = viewInnerContainer.findViewById<View>(R.id.image_view_top) as ImageView
        linearLayoutExtraLeft = viewInnerContainer.findViewById<View>(R.id.linear_layout_extra_left) as LinearLayout
        linearLayoutExtraRight = viewInnerContainer.findViewById<View>(R.id.linear_layout_extra_right) as LinearLayout
        itemViewBottom = viewInnerContainer.findViewById<View>(R.id.item_view_bottom) as ListItemView
    }

    fun getInnerContainer(): ViewGroup = viewInnerContainer

    fun getTopImage(): ImageView = imageViewTop

    fun getExtraLeft(): LinearLayout = linearLayoutExtraLeft

    fun getExtraRight(): LinearLayout = linearLayoutExtraRight

    fun getBottomItem(): ListItemView = itemViewBottom

    companion object {
        fun create(inflater: LayoutInflater, group: ViewGroup): OverviewListItemHolder {
            // attachToRoot is false because RecyclerView attaches item views itself; passing group
            // still lets the root's layout params resolve against the parent.
            val inflate = inflater.inflate(R.layout.view_liv_with_overview_01, group, false)
            return OverviewListItemHolder(inflate)
        }
    }
}
