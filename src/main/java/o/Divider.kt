package o

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Divider drawn between the rows of a RecyclerView with [drawable], for rows laid out in
 * [orientation] (0 horizontal, 1 vertical).
 */
class Divider(orientation: Int, drawable: Drawable) :
    DividerItemDecoration(AppContext.context, orientation) {

    init {
        setDrawable(drawable)
    }
}
