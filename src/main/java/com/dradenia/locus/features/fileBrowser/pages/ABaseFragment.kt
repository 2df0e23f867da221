package com.dradenia.locus.features.fileBrowser.pages

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.FileItem
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import common.StorageEntry
import o.AppInfo
import o.LoadingSwitcher
import o.MenuAdapter
import o.SpinnerItem
import java.io.File

/**
 * Base of the file browser's pages: the browser ([act]) and what it was asked for ([actModel]),
 * the page's actions ([fillItems], [onItemSelected]) and the results the browser hands on.
 */
abstract class ABaseFragment : Fragment() {

    val act: FileBrowser
        get() = requireActivity() as FileBrowser

    val actModel: ActModel
        get() = ActModel(act.params)

    /** The page's last entry. */
    val savedEntry: StorageEntry?
        @JvmName("savedEntryValue") get() = (this as ADataFragment).getSavedEntry()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated2(view, savedInstanceState)
    }

    open fun onViewCreated2(view: View, savedInstanceState: Bundle?) {}

    /** Back pressed; true when the page handled it. */
    open fun onBackPressed(): Boolean = false

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        dispatchActivityResult(requestCode, resultCode, data)
    }

    open fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** Adds the page's actions to [items]. */
    abstract fun fillItems(items: MutableList<SpinnerItem>)

    /** The page's action [id] was picked. */
    abstract fun onItemSelected(id: Long)

    /** Listener of the rows' menus, if the page has one. */
    abstract fun getItemSelectionListener(): MenuAdapter.ItemMenuListener?

    /** Opens [entry] (null: the storage's root). */
    fun browseTo2(entry: StorageEntry?) = (this as ADataFragment).browseTo(entry)

    /** Shows the state that [setup] sets on the page's switcher. */
    fun switchLoadingState(setup: LoadingSwitcher.() -> Unit) = (this as ADataFragment).setSwitcher { it.setup() }

    /** What the browser was asked for ([FileBrowser.Params]), as the pages ask it. */
    class ActModel(private val params: FileBrowser.Params) {

        val storage = Storage()
        val settings = Settings()

        inner class Storage {
            /** Folder where the device's storage is browsed first. */
            val rootFile: File?
                get() = params.baseDir ?: AppInfo.getRootDir()
            val canAddDirectory: Boolean
                get() = params.canCreateDirectory()
        }

        inner class Settings {
            fun getPrefKey(key: String): String = key
            /** The confirm button picks the shown folder: where a folder may be picked. */
            val isShowBrowserFabConfirm: Boolean
                get() = params.canSelectDir
            /** Suffixes of files picked with a picked file: none asked. */
            val relatedSuffixes: Array<String>? = null
        }

        /** A folder may be opened, a file only where it may be picked. */
        fun canNavigate(entry: StorageEntry): Boolean = entry.isDirectory || isSelectable(entry)

        fun isSelectable(entry: StorageEntry): Boolean =
            FileItem.fromPath(entry.absolutePath)?.let { params.isSelectable(it) } ?: false
    }
}
