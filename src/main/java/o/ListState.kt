package o

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

/** Scroll position of a list, kept by [attach] and given back to the list by [detach]. */
class ListState(val key: String) {

    private var state: Parcelable? = null

    fun attach(list: RecyclerView) {
        state = list.layoutManager?.onSaveInstanceState()
    }

    fun detach(list: RecyclerView) {
        state?.let { list.layoutManager?.onRestoreInstanceState(it) }
    }
}
