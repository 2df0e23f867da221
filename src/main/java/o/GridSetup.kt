package o

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Lays out a list as a grid. */
object GridSetup {

    /** Lays out [rv] in [columnCount] columns (at least one). */
    fun setup(rv: RecyclerView, columnCount: Int) {
        rv.layoutManager = GridLayoutManager(rv.context, maxOf(1, columnCount))
    }
}
