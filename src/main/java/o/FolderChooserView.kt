/*
 * A vertical view with a header and a spinner that lists the folders of one database, chosen by a
 * request code, with optional entries for adding a new folder or picking all folders.
 * setSelectedFolder builds the entries, picks the first selection and wires the callback. Choosing
 * the add-new entry opens group settings instead of reporting an id. While attached, the view
 * listens on the default EventBus for added folders with its own request code and rebuilds itself
 * to select the new folder. The two allow flags only take effect on the next setSelectedFolder
 * call.
 */
package o

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import app.Logger4
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class FolderChooserView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val header: SubheaderView
    private val folderSpinner: Spinner

    /**
     * Chooses the database whose folders are listed and filters incoming FolderAdded events;
     * setSelectedFolder sets it.
     */
    private var requestCode: Int = 0
    /**
     * Kept so that a rebuild after an event reuses the caller's callback.
     */
    private var onSelected: ((Long) -> Unit)? = null

    private var allowAddNewFolder: Boolean = true

    private var allowAllFolders: Boolean = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_db_folder_chooser, this)
        header = findViewById(R.id.sub_header_folder)
        folderSpinner = findViewById(R.id.spinner_folders)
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
            ViewVisibility.show(
                header,
                t.getBoolean(R.styleable.DbFolderChooserView_headerVisible, true),
            )
        } finally {
            t.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister in onDetachedFromWindow, so a detached view gets no more
        // events.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    fun setSelectedFolder(code: Int, folderId: Long, listener: ((Long) -> Unit)?) {
        requestCode = code
        onSelected = listener

        val entries = ArrayList<SpinnerItem>()
        // entry id -2 offers creating a new folder
        if (allowAddNewFolder) {
            entries.add(SpinnerItem(-2L).apply {
                setTitleRes(R.string.add_new_folder)
                setIconRes(R.drawable.ic_folder_add)
            })
        }
        // entry id -3 stands for all folders
        if (allowAllFolders) {
            entries.add(SpinnerItem(-3L).apply {
                setTitleRes(R.string.all_folders)
                setIconRes(R.drawable.ic_select_all)
            })
        }

        val reg = DatabaseProvider.getDatabaseAt(requestCode)
        // Folders in use that the database can resolve; ids it cannot resolve are dropped.
        val query = reg.inUse().mapNotNull { reg.getFolder(it.id, false) }
        if (query.size > 0) {
            // Adds a folders section header unless the first folder entry already is one; the
            // selection loop below skips this header's id.
            if (!query[0].isHeader) {
                entries.add(SpinnerItem.header(R.string.folders).apply { id = -9223372036854775807L })
            }
            for (fe in query) {
                // An entry whose payload is a Long takes the title of that folder, or an empty
                // title if that folder is not found.
                val pl = fe.payload as? Long
                if (pl != null) {
                    fe.title = reg.getFolder(pl, false)?.title ?: ""
                }
                entries.add(fe)
            }
        }

        // select the entry of the given folder, else the first selectable one
        var selectedIndex = -1
        var result = -1
        val n = entries.size
        // Skips the header and add-new entries. For entries [add -2, all -3, header, 5, 7],
        // folderId 7 selects index 4, while folderId 9 falls back to index 1, the all-folders
        // entry.
        for (k in 0 until n) {
            val eid = entries[k].id
            if (eid == -9223372036854775807L || eid == -2L) continue
            if (result == -1) result = k
            if (eid == folderId) {
                selectedIndex = k
                break
            }
        }
        if (selectedIndex == -1) selectedIndex = result

        folderSpinner.adapter = FolderAdapter(entries, context)
        // An index of -1, meaning no selectable entry, falls back to position 0.
        folderSpinner.setSelection(Math.max(0, selectedIndex), false)
        folderSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val sid = getSelectedFolder(false)
                // The add-new entry starts group settings for this request code and never reaches
                // the callback.
                if (sid == -2L) {
                    ActivityProvider.current()?.let { GroupSettingsActivity.start(it, requestCode, 0) }
                    return
                }
                onSelected?.invoke(sid)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val sid = getSelectedFolder(false)
        // At setup only real folder ids are reported, not the all-folders entry or an empty
        // spinner.
        if (sid >= 0) {
            onSelected?.invoke(sid)
        }
    }

    fun setHeaderVisibility(visibility: Int) {
        header.visibility = visibility
    }

    private fun showNewFolderHint() {
        showHint(requestCode)
        folderSpinner.startAnimation(AnimationHelper.shake())
    }

    class FolderAdapter(list: ArrayList<SpinnerItem>, ctx: Context) :
        ListSpinnerAdapter<SpinnerItem>(ctx, list)

    /**
     * Returns -1 when nothing is selected; with promptNew, a selected add-new entry also shows the
     * hint and shakes the spinner.
     */
    fun getSelectedFolder(promptNew: Boolean): Long {
        if (folderSpinner.selectedItem == null) {
            return -1L
        }
        val id = (folderSpinner.selectedItem as SpinnerItem).id
        if (id == -2L && promptNew) {
            showNewFolderHint()
        }
        return id
    }

    override fun setEnabled(enable: Boolean) {
        header.setEnabled(enable)
        folderSpinner.isEnabled = enable
    }

    /**
     * Runs on the main thread, ignores other request codes and rebuilds the list with the added
     * folder selected and the same callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(receiver: FolderEvents.FolderAdded) {
        Logger4.d("onEvent($receiver)")
        if (requestCode != receiver.type) {
            return
        }
        this.setSelectedFolder(requestCode, receiver.folderId, onSelected)
    }

    companion object {

        /**
         * Kinds 1 and 2 put points or tracks into the message; any other kind shows nothing.
         */
        fun showHint(kind: Int) {
            when (kind) {
                1 -> {
                    ErrorLogger.show(
                        ResourceUtils.format(R.string.create_or_select_folder_for_X,
                            ResourceUtils.getString(R.string.points).uppercase(Locale.ROOT)))
                }
                2 -> {
                    ErrorLogger.show(
                        ResourceUtils.format(R.string.create_or_select_folder_for_X,
                            ResourceUtils.getString(R.string.tracks).uppercase(Locale.ROOT)))
                }
            }
        }
    }
}
