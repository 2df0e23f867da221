package app

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import o.ItemAdapter
import o.ItemListHost
import o.ListItem
import o.RecentLocationItem
import o.RecentlyUsedLocations

/**
 * Model of the recent places list ([RecentPlacesFragment]), shared by the fragments of one
 * activity. Its [state] reads the places from the store of recently used locations.
 */
class MetadataViewModel : ViewModel() {

    val state = RecentPlacesState()
}

/**
 * Recent places: the rows of the stored recently used locations, newest first.
 */
class RecentPlacesState {

    private val store = RecentlyUsedLocations()

    /** Rows of the stored places, each tagged with its [ItemData]. */
    val items: List<ListItem>
        get() = store.export().onEach { row ->
            val place = row.data as RecentLocationItem
            val name = place.track!!.name()
            // the store gives the time as the row's title: it's shown below the name
            row.subtitle = row.title
            row.title = name
            row.tag = ItemData(name, name)
        }

    /** Removes all stored places. */
    fun clearAll() {
        store.clear()
    }
}

/**
 * What a recent place row stands for: [path] of the place and its [title].
 */
class ItemData(val path: String?, val title: String?)

/**
 * A list of rows shown in a container's list view (built by [setup], its rows given by
 * [attachAdapter], attached by [attachTo]). It shows no title or message of its own.
 */
class ListDialog(private val context: Context, setup: (ListDialog) -> Unit) : ItemListHost {

    private var adapter: ItemAdapter? = null
    private var titleVisible = true
    private var messageVisible = true
    private var cancelable = false

    init {
        setup(this)
    }

    override fun context(): Context = context

    override fun attachAdapter(adapter: ItemAdapter) {
        this.adapter = adapter
    }

    fun hideTitle() {
        titleVisible = false
    }

    fun hideMessage() {
        messageVisible = false
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setItemListener(listener: ItemAdapter.OnItemClickListener) {
        adapter?.setOnItemClickListener(listener)
    }

    /** Shows the rows in the list view [recyclerViewId] of [container]. */
    fun attachTo(container: View, recyclerViewId: Int) {
        val rv = container.findViewById<RecyclerView>(recyclerViewId)
        if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
    }
}

/** Tints of views in the theme's colors. */
object ThemeTint {

    fun tintImage(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    fun tintBackground(view: View, color: Int) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }
}

/**
 * Dialog that asks the user to confirm; the callback runs on the positive answer and the dialog
 * closes when it returns true.
 */
class ConfirmDialog(private val activity: Activity, private val kind: Kind) {

    enum class Kind { QUESTION }

    private var message: CharSequence? = null
    private var callback: ((ConfirmDialog, View?, Int) -> Boolean)? = null

    fun setMessage(message: CharSequence?): ConfirmDialog {
        this.message = message
        return this
    }

    fun setCallback(callback: (ConfirmDialog, View?, Int) -> Boolean): ConfirmDialog {
        this.callback = callback
        return this
    }

    fun show(): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
                if (callback?.invoke(this, v, AlertDialog.BUTTON_POSITIVE) != false) {
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
        return dialog
    }
}
