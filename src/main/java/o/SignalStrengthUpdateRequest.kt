package o

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Titled collection of items displayed in a grid.
 */
class SignalStrengthUpdateRequest(

        /**
         * Title.
         */
        val title: CharSequence) {

    /**
     * Collection of provided items that will be displayed.
     */
    var items: List<out app.StoreItem> = ArrayList()

    /**
     * Optional click listener.
     */
    var onItemClick: View.OnClickListener? = null

    /**
     * Box size.
     */
    var boxSize = app.CardData.Style.BOX_SMALL

    /**
     * Current selected item index.
     */
    var index = -1

    /**
     * Width of a box in pixels, or MATCH_PARENT.
     */
    var itemWidth = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Current grid layout manager to apply to recycler view.
     */
    var layoutManager = GridLayoutManager(AppContext.context(), 3,
            RecyclerView.VERTICAL, false)
}
