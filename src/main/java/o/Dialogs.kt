package o

import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * Dialogs of the main screen's panels.
 */
object Dialogs {

    /**
     * Parameters of a list dialog ([ListDialog.Builder]).
     */
    class Params(context: Context, cancelable: Boolean) : ListDialog.Builder(context, cancelable)

    /**
     * Show [items] to pick one from; see [ListDialog.show].
     */
    @JvmStatic
    fun show(params: Params, items: List<ListItem>, onSelected: (ListItem) -> Boolean) {
        ListDialog.show(params, items, onSelected)
    }

    /**
     * Show [dialog] on [host], under the name of its class.
     */
    @JvmStatic
    fun show(dialog: DialogFragment, host: DialogHost) {
        dialog.show(host.getSupportFragmentManager(), dialog.javaClass.name)
    }

    /**
     * Show [dialog] on [host] under [tag].
     */
    @JvmStatic
    fun show(dialog: DialogFragment, host: DialogHost, tag: String) {
        dialog.show(host.getSupportFragmentManager(), tag)
    }

    /**
     * Show [dialog] on [activity] under [tag].
     */
    @JvmStatic
    fun show(dialog: DialogFragment, activity: BaseActivity, tag: String) {
        dialog.show(activity.supportFragmentManager, tag)
    }

    /** The dialog that shows a text under a title. */
    val TextDialog = TitledTextDialog

    /** Shows [text] in a plain message dialog over [activity]. */
    fun show(activity: BaseActivity, text: CharSequence) {
        android.app.AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
