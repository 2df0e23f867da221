package o

import com.dradenia.locus.core.R
import java.io.File
import java.util.Arrays
import app.Logger4
import o.AppActivity as BaseTask
import o.FolderPaths as PrefDefaults

/**
 * Helper class for easy manipulation with offline map folders/items.
 */
object MapFolderManager {

    /**
     * Check if storage is writable.
     */
    val isStorageWritable: Boolean
        get() = !StorageState.isReadOnly

    /**
     * Add new folder into GUI and into defined list.
     * @param folder folder to be added
     * @return `true` if folder was successfully added
     */
    fun addFolder(folder: FolderEntry): Boolean {
        // get info about requested folder
        if (folder.path == null) {
            return false
        }
        val requestFolder = folder.path!!
        val requestFile = File(requestFolder)

        // check if it's allowed to insert this path
        if (!isPathAllowed(requestFile)) {
            // The same message is shown when the parent of a file falls inside a forbidden folder
            // or the file fails `MapManager.checkFile`.
            UserNotifier.showMessage(ResourceUtils.getString(R.string.path_already_in_use))
            return false
        }

        // add folder into the list
        return when {
            // A path that is neither a directory nor a file, such as one that does not exist,
            // returns false without any message.
            requestFile.isDirectory -> addDirectory(requestFile)
            requestFile.isFile -> addFile(requestFile)
            else -> false
        }
    }

    /**
     * Add new folder into GUI and into defined list.
     * @param folders list of folders to be added
     * @return `true` if folder was successfully added
     */
    fun addFolders(folders: Array<FolderOutput>): Boolean {
        // `all` stops at the first failure, so later folders are never tried. An empty array
        // returns true.
        return folders.all { addFolder(FolderEntry(it.path)) }
    }

    /**
     * Add directory with offline content. This directory is added into list of possible offline
     * content.
     * @param dir directory to be inserted
     * @return `true` if directory was successfully inserted
     */
    private fun addDirectory(dir: File): Boolean {
        // load all folders
        val key = "KEY_S_MISC_DIRS_MAPS"
        val dirs = loadFiles(key)

        // check if item already exist
        if (dirs.contains(dir)) {
            val msg = ResourceUtils.getString(R.string.item_X_already_exist, dir.name)
            UserNotifier.showMessage(msg)
            return false
        }

        // check if folder is valid
        if (!MapManager.checkDirectory(dir)) {
            val msg = ResourceUtils.getString(R.string.problem_with_X, dir)
            UserNotifier.showMessage(msg)
            return false
        }

        // add new directory into list
        dirs.add(dir)
        // The whole list is rewritten as absolute paths.
        saveFiles(key, dirs)

        return true
    }

    /**
     * Add file with offline content. This file is added into list of possible offline content.
     * @param file file to be inserted
     * @return `true` if file was successfully inserted
     */
    private fun addFile(file: File): Boolean {
        // load all folders
        val key = "KEY_S_MISC_FILES_MAPS"
        val dirs = loadFiles(key)

        // add folder into stored items
        val exists = dirs.contains(file)
        if (!exists) {
            dirs.add(file)
            saveFiles(key, dirs)
        } else {
            val msg = ResourceUtils.getString(R.string.item_X_already_exist, file.name)
            UserNotifier.showMessage(msg)
        }
        // True only when the file was newly added.
        return !exists
    }

    /**
     * Return defined offline map files.
     * @return list of defined offline map files
     */
    fun getMapFiles(): MutableList<File> {
        return loadFiles("KEY_S_MISC_FILES_MAPS")
    }

    /**
     * Return defined offline map folders.
     * @return list of defined offline map folders
     */
    fun getMapDirs(): MutableList<File> {
        return loadFiles("KEY_S_MISC_DIRS_MAPS")
    }

    fun getFiles(): MutableList<File> = getMapFiles()

    fun getFolders(): MutableList<File> = getMapDirs()

    /**
     * Get information about defined items.
     * @param key preference key where to obtain list of items
     * @return list of current items
     */
    private fun loadFiles(key: String): MutableList<File> {
        val output = mutableListOf<File>()

        // check if access to storage is allowed
        if (!isStorageWritable) {
            // Read-only storage looks the same as having nothing stored.
            return output
        }

        // load stored value
        val encoded = AppSettings.get().getString(key, "")

        // separate items
        val items = StringSplitter.split(encoded, "|")

        // load all files from list
        items.forEach {
            // Blank entries are skipped and only logged.
            if (!StringUtils.hasText(it)) {
                Logger4.d("getItems($key), file '$it' has no parent")
            } else {
                val file = File(it)
                // Entries with no parent, such as a bare name, are dropped.
                if (file.parentFile != null) {
                    output.add(file)
                } else {
                    Logger4.d("getItems($key), file '$it' has no parent")
                }
            }
        }
        return output
    }

    /**
     * Save list of offline folders/items to preference store.
     * @param key defined preference key
     * @param items actual items to be stored
     */
    private fun saveFiles(key: String, items: List<File>) {
        // create new items
        val sb = StringBuilder()
        items.forEach {
            // The separator goes only between items, so two paths give "/a|/b" and an empty list
            // stores "".
            if (sb.isNotEmpty()) {
                sb.append("|")
            }
            sb.append(it.absolutePath)
        }
        AppSettings.get().putString(key, sb.toString())
    }

    /**
     * Perform loading task.
     * @param task defined task to be done
     * @param finalTask final action to be performed after loading of data
     */
    fun runTask(task: BaseTask?, finalTask: Runnable?) {
        // begin task
        MapController.beginTask()

        // run task
        if (task is ImmediateTask) {
            // Runs on the calling thread. `finalTask` is not run in this branch. A null task goes
            // to `MapManager.runTask`.
            task.execute()
        } else {
            MapManager.runTask(task, false, finalTask, null)
        }

        // finish task
        UserNotifier.endTask()
    }

    /**
     * Remove specific item from given group.
     * @param key defined key
     * @param item item to be removed
     */
    fun removeFile(key: String, item: File) {
        val items = loadFiles(key)
        // Only the first equal entry is removed. If the item is absent, the unchanged list is
        // still saved.
        items.remove(item)
        saveFiles(key, items)
    }

    /**
     * Check if there are any active folders/files defined by user. If `false` is returned,
     * only default paths are defined by user.
     * @return `true` if there are some custom maps folders/items defined
     */
    fun hasFolders(): Boolean {
        // This reads the raw stored strings, so unlike `loadFiles` it ignores read-only storage
        // and whether entries are valid.
        return !StringUtils.isEmpty(AppSettings.get().getString("KEY_S_MISC_DIRS_MAPS", "")) ||
                !StringUtils.isEmpty(AppSettings.get().getString("KEY_S_MISC_FILES_MAPS", ""))
    }

    /**
     * Check if defined offline map folder path is allowed to insert into list.
     * Basically, path cannot be equal/inside any of default folders.
     * @param file path to be verified
     * @return `true` if path is allowed for insert
     */
    private fun isPathAllowed(file: File): Boolean {
        // if we request file, check on parent
        val checkPath = if (file.isFile) {
            // For a file, its parent directory is checked. `!!` throws if there is no parent.
            file.parentFile!!.absolutePath
        } else {
            // for folder, just set path
            file.absolutePath
        }

        // ensure that path ends with '/'
        val versionedCheckPath = if (!StringUtils.endsWith(checkPath, "/")) {
            "$checkPath/"
        } else {
            checkPath
        }

        // compare with all forbidden folders
        val forbiddenFolders = forbiddenDirs()
        // The trailing "/" makes the prefix test respect folder boundaries. "/x/maps" becomes
        // "/x/maps/", which a forbidden "/x/maps/" matches, while "/x/mapsextra/" does not.
        forbiddenFolders.forEach {
            // This is a prefix match, so subfolders of any forbidden folder, including anything
            // under `AppPaths.ROOT_DIR`, are rejected.
            if (StringUtils.startsWith(versionedCheckPath, it)) {
                Logger4.e(null, "isPathAllowed($file), path is not allowed. " +
                        "Forbidden dirs: " + Arrays.toString(forbiddenFolders))
                return false
            }
        }

        // for files, verify that the file itself is valid
        if (file.isFile && !MapManager.checkFile(file)) {
            return false
        }

        return true

    }

    /**
     * Return list of all folders, that are not allowed for insert.
     * @return forbidden folders
     */
    private fun forbiddenDirs(): Array<String> {
        // Rebuilt on each call so current preference values apply. Each `path!!` throws if that
        // folder has no path.
        return arrayOf(
                // main directories
                AppPaths.ROOT_DIR,
                AppPaths.ROOT_DIR + "data/",
                AppPaths.ROOT_DIR + PrefDefaults.getString("KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2"),
                PrefsRegistry.onlineFolder.value.path!!,
                AppPaths.ROOT_DIR + PrefDefaults.getString("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"),
                PrefsRegistry.personalFolder.value.path!!,
                AppPaths.ROOT_DIR + PrefDefaults.getString("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR"),
                PrefsRegistry.vectorFolder.value.path!!)
    }

    /** Storage access lets the lists of map folders and files be read. */
    fun isReady(): Boolean = StorageHelper.isAllowed()

    /** Folders with offline maps, as set by the user. */
    fun directories(): MutableList<File> = getMapDirs()

    /** Files with offline maps, as set by the user. */
    fun files(): MutableList<File> = getMapFiles()

    /** Removes [item] from the list stored under [key]. */
    fun removeFromSettings(key: String, item: File) = removeFile(key, item)

    /** Reloads the offline maps after their folders changed (same as [runTask]). */
    fun requestPermission(activity: BaseTask?, finalTask: Runnable?) = runTask(activity, finalTask)

    /** Adds the folders and files picked in [data]; `true` when the lists changed. */
    fun processResult(data: android.content.Intent?): Boolean {
        val paths = pickedPaths(data)
        var changed = false
        for (path in paths) {
            if (addFolder(FolderEntry(path))) changed = true
        }
        return changed
    }
}
