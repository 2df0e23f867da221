package o

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentContainerView
import java.io.File
import java.lang.ref.WeakReference

/**
 * Screen of the map items: the files of the map items folder ([AppHolder.CustomDir] of the folder
 * setting "KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2") by folders, a folder a page
 * ([MapItemsGroupsFragment]); its [Manager] finds them and moves between the folders.
 */
class MapActivity : BaseActivity() {

    private val manager = Manager()

    private var containerId = 0

    fun getMapManager(): Manager = manager

    companion object {
        // the map items screen created last, the host of the file detail screens it opens
        private var host: WeakReference<MapActivity>? = null

        /** The map items screen that opens the file detail screens ([MapItemsActivity]). */
        @JvmStatic
        fun getHost(): MapActivity? = host?.get()

        /** Path of the file whose detail screen is open ([MapItemsActivity.start]), empty for none. */
        @JvmStatic
        var filePath: String = ""
    }

    /** The map items file at [path] as its detail screen shows it, null when the folder holds none there. */
    fun findItem(path: String?): MapItem? = (manager.find(path) as? MapItemFile)?.let { MapItem(File(it.getPath())) }

    /** Key of the file of the detail screen ([filePath]), naming the map preview the screen shows. */
    fun getToken(): String = "MapItems:$filePath"

    /** Stops showing the file of the detail screen: with [hide], it is taken off the map. */
    fun cancelTask(hide: Boolean) {
        if (hide && filePath.isNotEmpty()) {
            MapItemStore.hide(File(filePath))
        }
    }

    /** The detail screen's file is closed. */
    fun onItemsClosed() {
        filePath = ""
    }

    /** The detail screen shows a single file: no step of it to go back to before the screen closes. */
    fun canGoBack(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        host = WeakReference(this)
        val container = FragmentContainerView(this)
        container.id = View.generateViewId()
        containerId = container.id
        setContentView(container)
        supportFragmentManager.beginTransaction()
            .replace(containerId, MapItemsGroupsFragment.newInstance(manager.getRootFolder()))
            .commit()
    }

    /** The files and folders of the map items folder, read anew from the disk at each call. */
    inner class Manager {

        /** The map items folder with all its files and folders. */
        fun getRootFolder(): MapItemFolder =
            MapItemFolder(null, FileRef(AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir()))
                .also { fill(it) }

        // children of [folder] and of its folders: folders and the data files the import reads
        private fun fill(folder: MapItemFolder) {
            folder.setChildren(folder.getRef().getChildRefs().mapNotNull { ref ->
                when {
                    ref.isFolder() -> MapItemFolder(folder, ref).also { fill(it) }
                    FileExtensionSets.matches(ref.getPath(), RouteFileMatcher.getDataExtensions()) -> MapItemFile(folder, ref)
                    else -> null
                }
            })
        }

        /** The file or folder at [path], null when the map items folder holds none there. */
        fun find(path: String?): MapItemNode? = find(getRootFolder(), path)

        private fun find(node: MapItemNode, path: String?): MapItemNode? {
            if (node.getPath() == path) {
                return node
            }
            if (node is MapItemFolder) {
                for (child in node.getChildren(false)) {
                    find(child, path)?.let { return it }
                }
            }
            return null
        }

        /**
         * Opens [entry]: a folder's page, a file's detail screen ([MapItemsActivity]), back to the
         * map items folder for none.
         */
        fun setCurrent(entry: MapItemNode?) {
            when (entry) {
                is MapItemFolder -> supportFragmentManager.beginTransaction()
                    .replace(containerId, MapItemsGroupsFragment.newInstance(entry))
                    .addToBackStack(null)
                    .commit()
                null -> supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
                else -> MapItemsActivity.start(this@MapActivity, File(entry.getPath()))
            }
        }

        /** Shows the page of [folder] anew (its files read again) in place of the page shown. */
        fun reload(folder: MapItemFolder?) {
            folder ?: return
            supportFragmentManager.beginTransaction()
                .replace(containerId, MapItemsGroupsFragment.newInstance(folder))
                .commit()
        }

        /** Copies the files picked in the file browser ([data]) into [folder]. */
        fun importInto(folder: MapItemFolder, data: Intent?) {
            for (path in pickedPaths(data)) {
                val file = File(path)
                val target = File(folder.getPath(), file.name)
                if (file.isFile && file.canonicalFile != target.canonicalFile) {
                    file.copyTo(target, true)
                }
            }
        }

        /** Shows [files] on the map. */
        fun showAll(files: List<MapItemFile>) {
            for (file in files) {
                MapItemStore.load(File(file.getPath()), false, null)
            }
        }
    }
}
