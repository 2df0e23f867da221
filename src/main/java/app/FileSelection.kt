package app

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import o.BaseActivity
import java.io.File

/**
 * The selection of files of a list: what [startSelection] shows.
 */
object SelectionIntents {

    /** The selection of [items] in the list [listId], titled [title]. */
    fun create(listId: Int, title: CharSequence, items: Array<FileItem>): Intent =
        Intent().apply {
            putExtra("listId", listId)
            putExtra("title", title)
            putExtra("paths", items.map { it.path() }.toTypedArray())
        }
}

/**
 * Starts the selection mode of the screen for [selection] (see [SelectionIntents.create]): its
 * title and the count of files selected; an empty selection ends it.
 */
fun BaseActivity.startSelection(selection: Intent) {
    val paths = selection.getStringArrayExtra("paths") ?: emptyArray()
    if (paths.isEmpty()) {
        startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

            override fun onDestroyActionMode(mode: ActionMode) {}
        })?.finish()
        return
    }
    startSupportActionMode(object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.title = selection.getCharSequenceExtra("title")
            mode.tag = paths
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

        override fun onDestroyActionMode(mode: ActionMode) {}
    })
}

/** The device's shared storage, where the list's menu moves to. */
object ExternalDir {

    /** Name of the shared storage's folder. */
    fun name(): String = DefaultDirs.root()?.name ?: ""
}

/** Folders the file lists start in. */
object DefaultDirs {

    /** The device's shared storage folder; null when there is none. */
    @Suppress("DEPRECATION")
    fun root(): File? = android.os.Environment.getExternalStorageDirectory()?.takeIf { it.isDirectory }
}
