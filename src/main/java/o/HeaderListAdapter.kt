package o

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ExtendedListAdapter

/**
 * List adapter with header rows ([addHeader]) over the items of [list], for subclasses that
 * create and bind their item holders under these names.
 */
abstract class HeaderListAdapter<T, VH : RecyclerView.ViewHolder>(context: Context, list: List<T>)
    : ExtendedListAdapter<T, VH>(context, list.toMutableList()) {

    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): VH

    abstract fun onBindViewHolder(holder: VH, item: T, position: Int)

    override fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): VH =
        onCreateViewHolder(inflater, parent, viewType)

    override fun onBindItem(holder: VH, item: T, position: Int) = onBindViewHolder(holder, item, position)
}
