/*
 * Shows the sub-files of one content type and lets the user pick directories or download files
 * from it. It listens on the default EventBus only between attach and detach, and it observes the
 * view model's sub-file results only while the view exists. A successful load, or a selection
 * whose first entry is a directory, ends the browser activity with a result built from the content
 * type, the first item's name and the whole array. Other selections ask for confirmation and then
 * start a download. Download events either reload the list at once or show a message and reload
 * after a delay.
 */
package app

import o.ListItem
import app.FileListAdapter as FileItemAdapter
import o.ObjectArrayUtils
import o.DebugLog
import o.ErrorLogger as Notice
import o.MenuHelper as MenuUtils
import o.ResourceUtils as rCore
import common.CustomDialog as ConfirmDialog
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx as ItemPopupMenu
import androidx.lifecycle.LifecycleOwner as LifecycleHost
import org.greenrobot.eventbus.Subscribe as EventSubscriber

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

/**
 * Fragment holding content of a specific File Browser content.
 */
class FileBrowserContentFragment : FileListFragment() {

    /**
     * Options-menu item id; onCreateOptionsMenu adds it and onOptionsItemSelected matches it to
     * call createNewDirectory.
     */
    private val menuId: Int = 1101

    companion object {

        /**
         * Properly creates new fragment instance.
         * @param content Content type from [FileContent] which is
         * selected as active for the fragment.
         */
        fun create(content: Int): FileBrowserContentFragment {
            // The instance is configured right after construction, before the caller attaches it,
            // so the content type and starting path are set before any lifecycle callback runs.
            val f = FileBrowserContentFragment()
            f.setContentType(content)
            f.setPath("")
            return f
        }
    }

    /**
     * Registration here is paired with unregistration in onDetach, so download events reach the
     * fragment only while it is attached.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        // register event bus
        EventBus.getDefault().register(this)
    }

    /**
     * The observer is scoped to viewLifecycleOwner rather than the fragment, so results stop
     * arriving when the view is destroyed and are bound again when the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // observe loaded files
        getViewModel().getSubFiles().observe(viewLifecycleOwner as LifecycleHost) { annotationNs ->
            onFilesLoaded(annotationNs)
        }
    }

    override fun onDetach() {
        super.onDetach()

        // unregister event bus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Callback after loading list of files.
     * @param annotationNs result of the loading
     */
    private fun onFilesLoaded(annotationNs: LoadResult<Array<FileItem>>) {
        // Idle changes nothing, Success ends the activity, and Failure and Loading only update the
        // status area.
        when (annotationNs) {
            is LoadResult.Idle -> {
                // nothing to do
                return
            }

            is LoadResult.Success -> {
                val nsList = annotationNs.getData()
                // The result name is the first item's name, or null for an empty array; for items
                // [a, b] it is "a", and both items are passed along.
                getBrowserActivity().finishWithResult(
                        FileResultIntents.create(
                                getContentType(),
                                ObjectArrayUtils.firstOrNull(nsList)?.getName(), nsList))
                return
            }

            is LoadResult.Failure -> {
                updateStatus {
                    it.showMessage(annotationNs.getMessage())
                }
            }

            is LoadResult.Loading -> {
                // show progress that we are getting sub-files
                updateStatus {
                    it.showProgress()
                }
            }
        }
    }

    override fun createItemListener() = object : FileItemAdapter.ItemListener() {

        // The menu button appears only for FileItem payloads that are directories the config marks
        // selectable; any other payload gets no button.
        override fun hasItemMenu(e: ListItem): Boolean {
            val ns = e.getPayload() as? FileItem ?: return false
            return ns.isDirectory() && getBrowserConfig().isSelectable(ns)
        }

        override fun onItemMenuClick(e: ListItem, view: View) {
            val ns = e.getPayload() as? FileItem ?: return
            showItemMenu(view, ns)

        }
    }

    /**
     * Shows popup menu with actions for the file item.
     */
    private fun showItemMenu(view: View, ns: FileItem) {
        // create popup menu
        val attr = ItemPopupMenu(getBrowserActivity(), view)

        // Select is the only entry, and it is added only for selectable items.
        if (getBrowserConfig().isSelectable(ns)) {
            attr.addItem(1L, R.string.select, R.drawable.ic_select_all)
        }
        attr.setOnItemClickListener { attrItem ->
            if (attrItem.getId() == 1L) {
                selectFile(ns)
            }
            true
        }

        attr.show()
    }

    override fun onFilesSelected(nsList: Array<FileItem>) {
        // Only the first entry decides the branch, and index 0 is read, so the array must hold at
        // least one item.
        if (nsList[0].isDirectory()) {
            val nsArray = nsList
            getBrowserActivity().finishWithResult(
                    FileResultIntents.create(
                            getContentType(),
                            ObjectArrayUtils.firstOrNull(nsArray)?.getName(), nsArray))
            return
        }

        // prepare message
        val msg = if (nsList.size > 5) {
            rCore.format(R.string.selected_X_files, nsList.size)
        } else {
            StringBuilder().append(
                    rCore.getString(R.string.files))
                    .append(":").also {
                        for (ns in nsList) {
                            it.append("\n\t").append(ns.getName())
                        }
                    }.toString()
        }

        // ask user if we should really start download
        val b = ConfirmDialog.Builder(getBrowserActivity(), false)
        b.setContent(
                rCore.getString(R.string.download_and_import_selected_files),
                msg,
                false)
        // Confirming downloads exactly the array shown in the message, from the current source.
        b.setPositiveButton(R.string.download) { _, _, _ ->
            getViewModel().downloadFiles(getSource(), nsList)
            true
        }
        b.setNegativeButton(R.string.cancel, ConfirmDialog.dismissListener)
        b.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // A source that is not writable gets no extra items; a writable one also needs the browser
        // option to allow creating directories.
        if (!getSource().getAccess().isWritable()) {
            return
        }
        if (getBrowserConfig().getOptions().canCreateDirectory()) {
            MenuUtils.addMenuItem(
                    menu,
                    getBrowserActivity(),
                    menuId,
                    R.string.add_new_directory,
                    R.drawable.ic_folder_add,
                    0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            menuId -> {
                createNewDirectory()
                return true
            }
        }

        // Any other id goes to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles download event received over the event bus.
     */
    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FileBrowserEvents.DownloadEvent) {
        // log info
        DebugLog.debug("onEvent($event)")

        // Delivered on the main thread, so it can touch views directly; on success the list
        // reloads at once.
        if (event.getResult().isSuccess()) {
            reloadContent()
            return
        }

        // show message and reload content later
        updateStatus {
            it.showMessage(event.getMessage())
        }
        // The reload is scheduled separately, after Notice.Duration.LONG, so the message stays
        // visible before the list refreshes.
        updateStatus {
            it.postDelayed(Notice.Duration.LONG) { reloadContent() }
        }
    }
}
