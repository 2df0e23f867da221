/*
 * RecyclerView adapter showing each string of a fixed array in its own plain TextView; strings
 * pass through FileUtils2.Sanitizer.sanitize at bind time, not at creation.
 */
package o

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Simple helper adapter that presents [items] in a [TextView].
 *
 * @param items the strings to display.
 */
class StringListAdapter(private val items: Array<String>) :
    RecyclerView.Adapter<StringListAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val textView = TextView(parent.context)
        return ItemViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.textView.text = FileUtils2.Sanitizer.sanitize(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * onCreateViewHolder builds holders around a TextView, so the cast succeeds for them; a
         * holder made with any other view throws ClassCastException here.
         */
        val textView: TextView = itemView as TextView
    }
}
