package o

import android.app.AlertDialog
import android.content.Context
import android.view.View

/** Plain dialog with a content view and up to two buttons; a button's handler returns `true` to close it. */
class SimpleDialog {

    class Builder(private val context: Context, private val cancelable: Boolean) {
        private var view: View? = null
        private var title: Int = 0
        private var icon: Int = 0
        private var positive: Pair<Int, (Any?, Int, Any?) -> Boolean>? = null
        private var negative: Pair<Int, (Any?, Int, Any?) -> Boolean>? = null

        fun setView(view: View, scroll: Boolean) {
            this.view = view
        }

        /** Title [titleRes] with the icon [iconRes] before it (0: none). */
        fun setTitle(titleRes: Int, iconRes: Int) {
            title = titleRes
            icon = iconRes
        }

        fun setPositive(textRes: Int, handler: (Any?, Int, Any?) -> Boolean) {
            positive = textRes to handler
        }

        fun setNegative(textRes: Int, handler: (Any?, Int, Any?) -> Boolean) {
            negative = textRes to handler
        }

        fun show(): AlertDialog = build().also { it.show() }

        /** The dialog, not shown yet (a dialog fragment shows it). */
        fun build(): AlertDialog {
            val builder = AlertDialog.Builder(context).setCancelable(cancelable).setView(view)
            if (title != 0) builder.setTitle(title)
            if (icon != 0) builder.setIcon(icon)
            positive?.let { builder.setPositiveButton(it.first, null) }
            negative?.let { builder.setNegativeButton(it.first, null) }
            val dialog = builder.create()
            dialog.setOnShowListener {
                positive?.let { (_, h) ->
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { if (h(dialog, AlertDialog.BUTTON_POSITIVE, null)) dialog.dismiss() }
                }
                negative?.let { (_, h) ->
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { if (h(dialog, AlertDialog.BUTTON_NEGATIVE, null)) dialog.dismiss() }
                }
            }
            return dialog
        }
    }
}
