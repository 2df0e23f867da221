package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A dialog listing menu entries (headers and pickable rows with name and icon).
 */
object MenuDialog {

    /** A row of the menu. */
    interface Entry {
        val nameRes: Int
        val iconRes: Int
        val isHeader: Boolean
    }

    /** Settings of the dialog: its context, whether it may be cancelled, its title. */
    class Builder(val context: Context, val cancelable: Boolean) {
        @StringRes
        var titleRes: Int = 0
            private set

        fun setTitle(@StringRes titleRes: Int): Builder {
            this.titleRes = titleRes
            return this
        }
    }

    /**
     * Shows [items]; a picked row goes to [onPick], and the dialog closes when it answers true.
     * Headers cannot be picked.
     */
    fun <T : Entry> show(builder: Builder, items: List<T>, onPick: (T) -> Boolean): AlertDialog {
        val ctx = builder.context
        val adapter = object : ArrayAdapter<T>(ctx, android.R.layout.simple_list_item_1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                val item = items[position]
                view.text = if (item.nameRes != 0) ctx.getString(item.nameRes) else ""
                view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0)
                view.compoundDrawablePadding = (ctx.resources.displayMetrics.density * 16).toInt()
                view.isEnabled = !item.isHeader
                return view
            }

            override fun isEnabled(position: Int): Boolean = !items[position].isHeader

            override fun areAllItemsEnabled(): Boolean = false
        }
        val dialogBuilder = AlertDialog.Builder(ctx).setCancelable(builder.cancelable)
        if (builder.titleRes != 0) {
            dialogBuilder.setTitle(builder.titleRes)
        }
        val dialog = dialogBuilder.create()
        val list = android.widget.ListView(ctx)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            if (!item.isHeader && onPick(item)) {
                dialog.dismiss()
            }
        }
        dialog.setView(list)
        dialog.show()
        return dialog
    }
}
