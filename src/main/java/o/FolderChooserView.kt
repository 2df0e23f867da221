package o

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class FolderChooserView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val header: HeaderView
    private val folderSpinner: SpinnerView

    private var requestCode: Int = 0
    private var onSelected: ((Long) -> Unit)? = null

    private var allowAddNewFolder: Boolean = true

    private var allowAllFolders: Boolean = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_db_folder_chooser, this)
        header = findViewById(R.id.sub_header_folder)
        folderSpinner = findViewById(R.id.spinner_folders)
        // Attributes are read only when inflated from XML; otherwise the header keeps its layout
        // visibility.
        if (attrs != null) readAttributes(attrs)
    }

    fun setAllowAddNewFolder(allow: Boolean) {
        allowAddNewFolder = allow
    }

    fun setAllowAllFolders(allow: Boolean) {
        allowAllFolders = allow
    }

    private fun readAttributes(attrs: AttributeSet) {
        val t = context.obtainStyledAttributes(attrs, R.styleable.DbFolderChooserView)
        try {
            ViewVisibility.applyFlag(
                header,
                t.getBoolean(R.styleable.DbFolderChooserView_headerVisible, true),
            )
        } finally {
            // Recycled in finally so the TypedArray is released even if applying the flag throws.
            t.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, so onEvent reaches on-screen views and the bus drops
        // this view on detach.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    fun setup(code: Int, folderId: Long, listener: ((Long) -> Unit)?) {
        requestCode = code
        onSelected = listener

        val entries = ArrayList<FolderEntry>()
        // entry id -2 offers creating a new folder
        if (allowAddNewFolder) {
            entries.add(FolderEntry(-2L).apply {
                setTitleRes(R.string.add_new_folder)
                setIconRes(R.drawable.ic_folder_add)
            })
        }
        // entry id -3 stands for all folders
        if (allowAllFolders) {
            entries.add(FolderEntry(-3L).apply {
                setTitleRes(R.string.all_folders)
                setIconRes(R.drawable.ic_select_all)
            })
        }

        val reg = FolderRegistry.forRequest(requestCode)
        val query = reg.entries()
        if (query.size > 0) {
            // Add the folders header only if the registry list does not already start with a
            // section header.
            if (!query[0].isSectionHeader) {
                entries.add(FolderEntry.header(R.string.folders))
            }
            for (fe in query) {
                val pl = fe.payload as? Long
                if (pl != null) {
                    // A Long payload with no registry key gets an empty label.
                    fe.label = reg.keyFor(pl)?.label ?: ""
                }
                entries.add(fe)
            }
        }

        // select the entry of the given folder, else the first selectable one
        var selectedIndex = -1
        var result = -1
        val n = entries.size
        for (k in 0 until n) {
            val eid = entries[k].id
            // Entries with id -9223372036854775807 and the add-new entry are never picked as the
            // default selection.
            if (eid == -9223372036854775807L || eid == -2L) continue
            if (result == -1) result = k
            if (eid == folderId) {
                selectedIndex = k
                break
            }
        }
        // Fall back to the first selectable entry; if none exists this stays -1.
        if (selectedIndex == -1) selectedIndex = result

        folderSpinner.adapter = FolderAdapter(entries, context).apply { mode = EntryAdapter.Mode.ONLY_BASIC }
        // Clamped so an empty or unselectable list selects position 0.
        folderSpinner.setSelection(Math.max(0, selectedIndex), false)
        folderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val sid = selectedId(false)
                // Picking add-new opens the dialog instead of notifying the listener.
                if (sid == -2L) {
                    FolderDialogs.openNewFolder(ActivityProvider.current(), requestCode, 0)
                    return
                }
                onSelected?.invoke(sid)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val sid = selectedId(false)
        // Only real folder ids are reported initially; -1, add-new and all-folders are not.
        if (sid >= 0) {
            onSelected?.invoke(sid)
        }
    }

    fun setHeaderVisibility(visibility: Int) {
        ViewVisibility.applyVisibility(header, visibility)
    }

    private fun showNewFolderHint() {
        showHint(requestCode)
        folderSpinner.startAnimation(Animations.shake())
    }

    class FolderAdapter(list: ArrayList<FolderEntry>, ctx: Context?) :
        EntryAdapter(ctx, list) {

        override fun bindView(holder: RowHolder, entry: FolderEntry, position: Int) {
            super.bindView(holder, entry, position)
            holder.setMultiline(LabelFormatter.format(entry.mediaItemId))
        }
    }

    fun selectedId(promptNew: Boolean): Long {
        if (folderSpinner.selectedItem == null) {
            return -1L
        }
        val id = (folderSpinner.selectedItem as FolderEntry).id
        // The hint is shown only when the caller asks for it.
        if (id == -2L && promptNew) {
            showNewFolderHint()
        }
        return id
    }

    override fun setEnabled(enable: Boolean) {
        header.setEnabled(enable)
        folderSpinner.isEnabled = enable
    }

    @ReceiveEvent(threadMode = ThreadMode.MAIN)
    fun onEvent(receiver: ActionEvents.FolderSelected) {
        DebugTrace.write("onEvent($receiver)")
        // Events for other request codes are ignored; a match rebuilds the list and selects the
        // new folder.
        if (requestCode != receiver.requestCode) {
            return
        }
        this.setup(requestCode, receiver.folderId, onSelected)
    }

    companion object {

        fun showHint(kind: Int) {
            // Only kinds 1 and 2 show a hint; other codes do nothing.
            when (kind) {
                1 -> {
                    MessageBar.show(
                        Strings.format(R.string.create_or_select_folder_for_X,
                            Strings.get(R.string.points).uppercase(Locale.ROOT)))
                }
                2 -> {
                    MessageBar.show(
                        Strings.format(R.string.create_or_select_folder_for_X,
                            Strings.get(R.string.tracks).uppercase(Locale.ROOT)))
                }
            }
        }
    }
}
