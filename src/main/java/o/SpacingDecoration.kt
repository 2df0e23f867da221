package o

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between items of a list: [vertical] below each item but the last, [horizontal] after each item but the last. */
class SpacingDecoration(private val vertical: Int, private val horizontal: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, if (last) 0 else horizontal, if (last) 0 else vertical)
    }
}

/** Runs [action] on the view's thread after the current layout pass. */
fun View.postAction(action: () -> Unit) {
    post { action() }
}
