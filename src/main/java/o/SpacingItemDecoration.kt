package o

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val orientation: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // check if current view is last
        val position = parent.getChildAdapterPosition(view)
        // The last item, and views with no adapter position (-1), keep default offsets.
        if (position == (parent.adapter?.itemCount ?: 0) - 1) {
            super.getItemOffsets(rect, view, parent, state)
            return
        }

        // add space after the item in the given orientation
        when (orientation) {
            // Any other orientation value adds no space.
            RecyclerView.HORIZONTAL -> rect.right = space
            RecyclerView.VERTICAL -> rect.bottom = space
        }
    }
}
