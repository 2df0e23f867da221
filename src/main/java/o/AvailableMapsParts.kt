package o

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/*
 * Parts of the dialog of the available online maps (AvailableMapsDialog) that exist nowhere else,
 * written from its calls.
 */

/** A row of a list of maps: its id, title and the object it stands for ([tag]). */
class MapEntry(private val id: Long, val title: CharSequence, private val tag: Any?) {

    /** The row shows a check box. */
    var isCheckable = false

    /** The row is checked. */
    var isEnabled = false

    fun id(): Long = id

    fun tag(): Any? = tag
}

/** The online maps of the registry as rows of a list. */
fun MapProviderRegistry.mapEntries(visibleOnly: Boolean): List<MapEntry> =
    getItems(visibleOnly).map { MapEntry(it.getId().toLong(), it.getFullName(), it) }

/** Sender of the changes of a list's rows. */
open class MessagePort {
    interface Listener {
        /** The row [item] of [sender] changed to [newState] (1 checked, 0 not). */
        fun onMessage(sender: MessagePort, item: MapEntry, newState: Int)
    }
}

/**
 * The content of a dialog listing [MapEntry] rows with check boxes: [layout] makes it and lets
 * [onContentCreate] set its rows ([setItems]) and listener, then [show] fills the list.
 */
class EntryListBuilder(
    private val activity: Activity,
    private val onContentCreate: (EntryListBuilder) -> Unit
) : MessagePort() {

    private var items: List<MapEntry> = emptyList()
    private var listener: Listener? = null
    private lateinit var recycler: RecyclerView

    fun setItems(items: List<MapEntry>) {
        this.items = items
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** The content view and its list. */
    fun layout(): Pair<View, RecyclerView> {
        val root = FrameLayout(activity)
        recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        root.addView(recycler, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        onContentCreate(this)
        return Pair(root, recycler)
    }

    /** Fills the list with the rows. */
    fun show() {
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                val box = holder.itemView as CheckBox
                box.setOnCheckedChangeListener(null)
                box.text = item.title
                box.isEnabled = item.isCheckable
                box.isChecked = item.isEnabled
                box.setOnCheckedChangeListener { _, checked ->
                    item.isEnabled = checked
                    listener?.onMessage(this@EntryListBuilder, item, if (checked) 1 else 0)
                }
            }
        }
    }
}

/**
 * A refresh of the map manager's list after the visibility of online maps changed: [refresh]
 * sets it pending (one for many changes), [execute] runs it.
 */
class CancellableTask private constructor() {

    /** Runs the refresh: the screen shown (the map manager) shows its maps again. */
    fun execute() {
        if (pending === this) {
            pending = null
        }
        ActivityProvider.currentActivity()?.refresh(true)
    }

    companion object {
        internal var pending: CancellableTask? = null

        /** Sets a refresh pending and runs it on the main thread. */
        fun refresh() {
            if (pending != null) {
                return
            }
            val task = CancellableTask()
            pending = task
            UiHandler.post { if (pending === task) task.execute() }
        }
    }
}

/** The refresh pending, null if none. */
fun Tasks.cancellable(): CancellableTask? = CancellableTask.pending
