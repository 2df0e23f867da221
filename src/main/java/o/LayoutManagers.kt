package o

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Layout managers of the app's lists.
 */
object LayoutManagers {

    /**
     * A grid of [columns] columns, fewer when there are only [itemCount] items (at least one),
     * laid out in [orientation] (1 vertical), from the end when [reverse].
     */
    @JvmStatic
    fun grid(context: Context, columns: Int, itemCount: Int, orientation: Int, reverse: Boolean): GridLayoutManager =
        GridLayoutManager(context, itemCount.coerceIn(1, columns), orientation, reverse)
}
