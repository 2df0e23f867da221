package o

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Dialog with a list of rows ([ListItem]) to pick one from. Disabled rows can't be picked, the
 * checked row is marked.
 */
object ListDialog {

    /** A button listener that closes the dialog. */
    @JvmField
    val closeListener = android.content.DialogInterface.OnClickListener { d, _ -> d.dismiss() }

    /**
     * Look of the dialog: title, icon and whether it may be cancelled.
     */
    open class Builder(
        val context: Context,
        val cancelable: Boolean
    ) {
        @StringRes
        var titleRes: Int = 0
            private set

        @DrawableRes
        var iconRes: Int = 0
            private set

        fun setTitle(@StringRes title: Int): Builder {
            titleRes = title
            return this
        }

        @StringRes
        var negativeRes: Int = 0
            private set
        var negativeListener: android.content.DialogInterface.OnClickListener? = null
            private set

        /** A button [text] that calls [listener]. */
        fun setNegativeButton(@StringRes text: Int, listener: android.content.DialogInterface.OnClickListener?): Builder {
            negativeRes = text
            negativeListener = listener
            return this
        }

        /** Same as [setTitleAndIcon]. */
        fun setHeader(@StringRes title: Int, @DrawableRes icon: Int): Builder = setTitleAndIcon(title, icon)

        fun setTitleAndIcon(@StringRes title: Int, @DrawableRes icon: Int): Builder {
            titleRes = title
            iconRes = icon
            return this
        }

        /** Title text and icon shown in place of [titleRes] and [iconRes] (see [setHeader]). */
        var headerTitle: CharSequence? = null
            private set
        var headerIcon: android.graphics.drawable.Drawable? = null
            private set

        /** A title text and an icon of [icon] for the dialog. */
        fun setHeader(title: CharSequence?, icon: android.graphics.Bitmap): Builder {
            headerTitle = title
            headerIcon = android.graphics.drawable.BitmapDrawable(context.resources, icon)
            return this
        }

        /** A title text and an icon resource for the dialog. */
        fun setHeader(title: CharSequence?, @DrawableRes icon: Int): Builder {
            headerTitle = title
            iconRes = icon
            return this
        }
    }

    /**
     * Show [items] in a dialog set up by [builder]. A picked row goes to [onSelected]; the dialog
     * closes when it returns true.
     */
    @JvmStatic
    fun show(builder: Builder, items: List<ListItem>, onSelected: (ListItem) -> Boolean): AlertDialog {
        val ctx = builder.context
        val adapter = object : ArrayAdapter<ListItem>(
            ctx, android.R.layout.simple_list_item_single_choice, items
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as CheckedTextView
                val item = items[position]
                view.text = item.getTitle(ctx) ?: ""
                view.isEnabled = item.isEnabled
                return view
            }

            override fun areAllItemsEnabled(): Boolean = items.all { it.isEnabled }

            override fun isEnabled(position: Int): Boolean = items[position].isEnabled
        }
        val checked = items.indexOfFirst { it.isChecked }
        val dialog = AlertDialog.Builder(ctx)
            .setCancelable(builder.cancelable)
            .setSingleChoiceItems(adapter, checked) { d, which ->
                val item = items[which]
                if (item.isEnabled && onSelected(item)) {
                    d.dismiss()
                }
            }
        if (builder.titleRes != 0) {
            dialog.setTitle(builder.titleRes)
        }
        if (builder.iconRes != 0) {
            dialog.setIcon(builder.iconRes)
        }
        builder.headerTitle?.let { dialog.setTitle(it) }
        builder.headerIcon?.let { dialog.setIcon(it) }
        if (builder.negativeRes != 0) {
            dialog.setNegativeButton(builder.negativeRes, builder.negativeListener)
        }
        return dialog.show()
    }
}
