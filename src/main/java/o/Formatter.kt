package o

import android.content.Context
import android.os.Environment
import android.os.FileObserver
import java.io.File
import java.util.regex.Pattern
import app.Logger4

object Formatter {
    
    private val storageRoots = arrayOf("/", "/card/", "/mnt/", "/removable/", "/storage/")
    
    private val sdcardNames = arrayOf(
            "emmc/",
            "emms/",
            "_externalsd/",
            "ext_sd/",
            "ext_sdcard",
            "external1/",
            "external2/",
            "external3/",
            "external_sd/",
            "external-sd/",
            "externalSDcard/",
            "extSdCard/",
            "microsd/",
            "sd/",
            "sdcard/",
            "sdcard0/",
            "sdcard1/",
            "sdcard2/",
            "sdcard3/"
    )
    
    fun getRootDirs(includeApplDirs: Boolean, experimental: Boolean): List<File> {
        // getPossibleRootDirs locks the same monitor again, which is allowed because the lock is
        // reentrant.
        synchronized(this) {
            // includeSdcard is always true here. includeApplDirs is passed on as
            // includeSDcardAvailable.
            return getPossibleRootDirs(true, includeApplDirs, experimental)
        }
    }
    
    private val cachedRoots = ArrayList<File>()
    
    /**
     * collects a list of the possible root directories of the external storages
     * and, if requested, the external files dirs of our app
     *
     * @return list of possible root directories
     */
    fun getPossibleRootDirs(includeSdcard: Boolean, includeSDcardAvailable: Boolean, experimental: Boolean): List<File> {
        synchronized(this) {
            var dirs: MutableList<File> = ArrayList()
            val filesToTest: MutableList<FileToTest> = ArrayList()
            try {
                if (includeSdcard) {
                    // The cache is reused unless it is empty or experimental is set. A scan that
                    // finds nothing leaves it empty, so the next call scans again.
                    if (cachedRoots.isEmpty() || experimental) {
                        addExternalStorageDir(filesToTest)
                        
                        // add the roots of the external files dirs of our app
                        addExternalFilesDirs(filesToTest)
                        
                        // add all common external storage directories
                        for (storageRoot in storageRoots) {
                            // 5 roots times 19 names gives 95 candidate paths, and only existing
                            // ones are kept.
                            for (sdcardName in sdcardNames) {
                                addRootDirectoryIfValid(storageRoot + sdcardName, filesToTest)
                            }
                        }
                        if (FeatureFlags.storageScan) {
                            // add all directories below '/storage/' whose name includes an uuid (and are therefore most probably storages)
                            val storageDirs = FileUtils2.listFiles(File("/storage/"))
                            if (app.FeatureFlags.isDebugEnabled) {
                                Logger4.d("getPossibleRootDirs(), iterate over 'storage' directory content: " + storageDirs?.joinToString(", "))
                            }
                            if (!storageDirs.isNullOrEmpty()) {
                                for (storageDir in storageDirs) {
                                    // A 9-character name can only hold the 4-4 pattern as the
                                    // whole name, for example "1A2B-3C4D". Longer names that
                                    // merely contain such a part are skipped.
                                    if (storageDir.getName().length == 9 && containsUuid(storageDir.getName())) {
                                        addRootDirectoryIfValid(storageDir.absolutePath, filesToTest)
                                    } else {
                                        if (app.FeatureFlags.isDebugEnabled) {
                                            Logger4.d("  directory '$storageDir', does not match pattern")
                                        }
                                    }
                                }
                            }
                        }
                        
                        // writable roots first, then the others
                        var i = 0
                        for (f in filesToTest) {
                            if (f.isWritable) {
                                // Writable entries go in at the moving index i and the rest are
                                // appended, so each group keeps its scan order. For example, A
                                // (writable), B (read-only), C (writable) becomes A, C, B.
                                dirs.add(i++, f.fileOrig) // keep sorting
                            } else {
                                dirs.add(f.fileOrig)
                            }
                        }
                        if (app.FeatureFlags.isDebugEnabled) {
                            Logger4.w("unique before:$dirs")
                        }
                        dirs = FileUtils2.uniqueFiles(dirs)
                        if (app.FeatureFlags.isDebugEnabled) {
                            Logger4.w("unique after:$dirs")
                        }
                        cachedRoots.clear()
                        cachedRoots.addAll(dirs)
                    } else {
                        // The cached Files are copied into a new list, so the appends and sort
                        // below never change cachedRoots.
                        dirs.addAll(cachedRoots)
                    }
                }
                
                // include dirs of the pvtApps, no matter if they are on internal or external memory
                if (includeSDcardAvailable) {
                    // These dirs are added after deduplication and caching, so they are neither
                    // deduplicated nor cached.
                    val pvtDirs = AppContext.get().getExternalFilesDirs(null)
                    for (pvtDir in pvtDirs.toList()) {
                        dirs.add(pvtDir)
                    }
                }
            } catch (e: Exception) {
                // Any failure during the scan is only logged. Whatever was collected up to that
                // point is still sorted and returned.
                Logger4.e(e, "getPossibleRootDirs(" + includeSdcard + ", " + includeSDcardAvailable + ", " + experimental + ")")
            }
            
            // directories without uuid first, then ordered by path ignoring case
            dirs.sortWith(Comparator { o1: File, o2: File ->
                val o1HasUuid = o1.getAbsolutePath().matches(".*([a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}).*".toRegex())
                val o2HasUuid = o2.getAbsolutePath().matches(".*([a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}).*".toRegex())
                if (!o1HasUuid && o2HasUuid) {
                    return@Comparator -1
                } else if (o1HasUuid && !o2HasUuid) {
                    return@Comparator 1
                }
                o1.getAbsolutePath().compareTo(o2.getAbsolutePath(), true)
            })
            Logger4.d("getPossibleRootDirs(" + includeSdcard + ", " + includeSDcardAvailable + ", " + experimental + "), roots: " + dirs)
            return dirs
        }
    }
    
    /**
     * checks if the external storage is available and adds the external storage root directory as File to the given list of files
     *
     * @param dirs - list to add the external storage file to (if available)
     */
    private fun addExternalStorageDir(dirs: MutableList<FileToTest>) {
        if (app.FeatureFlags.isDebugEnabled) {
            Logger4.d("addExternalStorageDir($dirs)")
        }
        val state = Environment.getExternalStorageState()
        if (app.FeatureFlags.isDebugEnabled) {
            Logger4.w("getExternalStorageDir(), state:$state")
        }
        if (Environment.MEDIA_MOUNTED == state) {
            // external storage mounted
            var path = Environment.getExternalStorageDirectory().absolutePath
            if (!path.endsWith("/")) {
                path += "/"
            }
            addRootDirectoryIfValid(path, dirs)
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            // external storage is read-only (not available for writing)
        } else {
            // external storage unavailable
        }
    }
    
    /**
     * adds all root directories of the external files dirs of our app to the given list of files
     *
     * @param files - list to add the root directories to
     */
    private fun addExternalFilesDirs(files: MutableList<FileToTest>) {
        val dirs = AppContext.get().getExternalFilesDirs(null).toList()
        if (app.FeatureFlags.isDebugEnabled) {
            Logger4.d("addExternalFilesDir(), testing: $dirs")
        }
        for (dir in dirs) {
            val absolutePath = dir.absolutePath
            // The match is case-sensitive. "/storage/emulated/0/Android/data/pkg/files" yields the
            // volume root "/storage/emulated/0".
            val pos = absolutePath.indexOf("/Android/data/")
            if (pos >= 0) {
                val path = absolutePath.substring(0, pos)
                addRootDirectoryIfValid(path, files)
            }
        }
    }
    
    /**
     * adds the given file to the given list, if the directory defined by the given filename exists
     *
     * @param currentroot - name of the directory to check and add
     * @param dirs        - list to add the new root files to
     */
    private fun addRootDirectoryIfValid(currentroot: String, dirs: MutableList<FileToTest>) {
        var addFile = true
        val f = FileToTest(File(currentroot))
        if (app.FeatureFlags.isDebugEnabled) {
            Logger4.d("addRootDirectoryIfValid(), testDir: $f, exists: " + f.exists)
        }
        if (f.exists) {
            var i = 0
            while (i < dirs.size) {
                val temp = dirs[i]
                // Candidates are compared by the path with all symlinks resolved, so two links to
                // the same volume count as one root.
                if (temp.fileCanonical == f.fileCanonical) {
                    // An entry reached through a symlink wins over the direct path. A later
                    // symlink replaces an earlier direct entry, and the replacement is appended at
                    // the end of the list rather than taking the old slot.
                    if (temp.isSymlink || !f.isSymlink) {
                        // existing entry is a symlink or the new root is none -> keep the existing entry
                        addFile = false
                        break
                    }
                    // existing entry is no symlink but the new root is one; replace the existing entry
                    if (app.FeatureFlags.isDebugEnabled) {
                        Logger4.d("addRootDirectoryIfValid(), replace '" + temp.fileOrig + "'")
                    }
                    dirs.remove(temp)
                    break
                }
                i++
            }
            if (addFile) {
                if (app.FeatureFlags.isDebugEnabled) {
                    Logger4.d("  adding '$f'")
                }
                dirs.add(f)
            }
        }
    }
    
    fun getCacheDirectory(context: Context): File {
        var cacheDirectory: File? = context.externalCacheDir
        // The external cache is used only while the primary external storage is mounted
        // read-write. Otherwise the internal cache dir is returned, so the result is never null.
        if (cacheDirectory != null && !isExternalStorageMounted()) {
            cacheDirectory = null
        }
        if (cacheDirectory == null) {
            cacheDirectory = context.cacheDir
        }
        return cacheDirectory
    }
    
    fun getDirAndroidDataInternal(): File {
        val dirs = AppContext.get().getExternalFilesDirs(null)
        var result: File? = null
        for (dir in dirs.toList()) {
            Logger4.d("getDirAndroidDataInternal(), test: " + dir.getAbsolutePath())
            val path = dir.absolutePath ?: ""
            if (isSdcardPath(path) && isAndroidDataPath(path)) {
                result = dir
                break
            }
        }
        // This throws NullPointerException when no files dir is both on an sdcard-style path and
        // inside Android data.
        return result!!
    }
    
    fun getDirAndroidData(): File? {
        val dirs = AppContext.get().getExternalFilesDirs(null)
        var result: File? = null
        for (dir in dirs.toList()) {
            val path = dir.absolutePath ?: ""
            if (isStorageVolumePath(path) && isAndroidDataPath(path)) {
                result = dir
                break
            }
        }
        return result
    }
    
    fun getDirMediaExternal(): File {
        var result: File? = null
        val dirs = AppContext.get().getExternalMediaDirs()
        if (null != dirs) {
            for (dir in dirs.toList()) {
                val path = dir.absolutePath
                if (isSdcardPath(path) && isAndroidMediaPath(path)) {
                    result = dir
                    break
                }
            }
        }
        // This throws NullPointerException when no media dir matches. Callers that need a nullable
        // result use getDirMediaExternalAlt.
        return result!!
    }
    
    fun getDirMediaExternalAlt(): File? {
        var result: File? = null
        val dirs = AppContext.get().getExternalMediaDirs()
        if (null != dirs) {
            for (dir in dirs.toList()) {
                val path = dir.absolutePath
                if (isStorageVolumePath(path) && isAndroidMediaPath(path)) {
                    result = dir
                    break
                }
            }
        }
        return result
    }
    
    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
    
    /**
     * checks if an uuid is present in the given name
     *
     * @param name - name to analyze
     * @return true - uuid present
     */
    fun containsUuid(name: String): Boolean {
        // find() accepts a match anywhere in the name, for example "x1A2B-3C4Dy".
        return Pattern.compile("([a-zA-Z0-9]{4}-[a-zA-Z0-9]{4})").matcher(name).find()
    }
    
    /**
     * tests if the given paths denote the same file, treating '/storage/emulated/0/' as '/sdcard/'
     *
     * @param s1 - first file
     * @param s2 - second file
     * @return true - both paths denote the same file
     */
    fun isSameDirectory(s1: String, s2: String): Boolean {
        var s1 = s1
        var s2 = s2
        // Only the form with a trailing slash is mapped. "/storage/emulated/0" on its own is left
        // unchanged and will not equal "/sdcard".
        s1 = s1.replace("/storage/emulated/0/", "/sdcard/")
        s2 = s2.replace("/storage/emulated/0/", "/sdcard/")
        return File(s1) == File(s2)
    }
    
    /**
     * checks, if the given file is located in a directory, that is typically used for some form of sdcard
     *
     * @param path - path to check
     * @return true - given path starts with a typical sdcard prefix
     */
    fun isSdcardPath(path: String): Boolean {
        // This is a plain prefix test, so "/sdcard1" and "/sdcardX" also match.
        return (path.startsWith("/sdcard") || path.startsWith("/storage/emulated/") || path.startsWith("/storage/sdcard"))
    }
    
    /**
     * checks, if the given path seems to be a directory in a storage volume identified by an uuid
     *
     * @param path - path to check
     * @return true - given path contains a storage volume with an uuid
     */
    fun isStorageVolumePath(path: String): Boolean {
        // find() accepts the pattern anywhere in the path, as long as it directly follows
        // "/storage/".
        return Pattern.compile("/storage/([a-zA-Z0-9]{4}-[a-zA-Z0-9]{4})").matcher(path).find()
    }
    
    /**
     * checks, if the given path contains the Android data directory
     *
     * @param path - path to check
     * @return true - given path seems to describe a location in the Android data folder
     */
    fun isAndroidDataPath(path: String): Boolean {
        return path.containsPath("/android/data/")
    }
    
    /**
     * checks, if the given path contains the Android media directory
     *
     * @param path - path to check
     * @return true - given path seems to describe a location in the Android media folder
     */
    fun isAndroidMediaPath(path: String): Boolean {
        return path.containsPath("/android/media/")
    }
    
    /*
     * Helper class for file testing.
     */
    internal class FileToTest(val fileOrig: File) {
        val exists: Boolean
        
        /**
         * information, if the original file was a symlink
         */
        var isSymlink = false
            private set
        
        /**
         * the canonical name of the file that should be tested
         */
        var fileCanonical: String
            private set
        
        /**
         * information, if the file or directory is writable
         */
        var isWritable = false
            private set
        
        init {
            exists = fileOrig.exists()
            if (exists) {
                var temp = fileOrig
                // Links are followed until the result is no longer a link. isSymlink is set if any
                // step was a link, and fileCanonical is taken from the final target.
                while (FileUtils2.isSymlink(temp)) {
                    isSymlink = true
                    temp = temp.getCanonicalFile()
                }
                fileCanonical = temp.getCanonicalPath()
                // Writability is tested on the path as given, not on the resolved target.
                isWritable = FileUtils2.isWritable(fileOrig)
            } else {
                // A missing file gets no resolution, so its absolute path stands in as the
                // comparison key.
                fileCanonical = fileOrig.absolutePath
            }
        }
        
        override fun toString(): String {
            return "FileToTest [exists: " + this.exists + ", fileOrig: " + this.fileOrig + ", fileCanonical: " + this.fileCanonical + ", isSymlink: " + this.isSymlink + ", isWritable: " + this.isWritable + "]"
        }
    }
    
    object Tag {
        
        interface Listener {
            val eventMasks: Array<Int>
            fun onEvent(target: File, event: Int)
        }
        
        private val observers = ArrayList<FolderObserver>()
        private val masks = arrayOf(
                FileObserver.CLOSE_WRITE,
                FileObserver.MOVED_TO,
                FileObserver.DELETE
        )
        
        fun eventMasks(): Array<Int> = masks
        
        fun startWatching(folder: File, listener: Listener) {
            folderFor(folder).observe(folder, listener)
        }
        
        fun stopWatching(folder: File, listener: Listener) {
            // Observers are looked up by the folder they watch. One stays in the list after its
            // last listener is gone, and a later start reuses it.
            observers.firstOrNull { it.folder == folder }?.removeObserver(folder, listener)
        }
        
        fun startWatchingParent(folder: File, listener: Listener) {
            val parent = folder.parentFile ?: run {
                Logger4.w(null, "startWatching($folder, ${listener.eventMasks}), unable to detect parent")
                return
            }
            // One observer on the parent serves the child. The listener is keyed by the child
            // file, so onEvent passes it only events for that file.
            folderFor(parent).observe(folder, listener)
        }
        
        fun stopWatchingParent(folder: File, listener: Listener) {
            val parent = folder.parentFile ?: run {
                Logger4.w(null, "stopWatching($folder, ${listener.eventMasks}), unable to detect parent")
                return
            }
            observers.firstOrNull { it.folder == parent }?.removeObserver(folder, listener)
        }
        
        private fun folderFor(folder: File): FolderObserver {
            return observers.firstOrNull { it.folder == folder } ?: FolderObserver(folder).also {
                observers.add(it)
            }
        }
        
        class FolderObserver(
                val folder: File,
        ) : FileObserver(folder.absolutePath) {
            /**
             * This tracks whether startWatching is active, so start and stop are each called only
             * once per transition.
             */
            private var watching = false
            private val listeners = ArrayList<Pair<File, Listener>>()
            
            fun observe(folder: File, listener: Listener) {
                // The same folder and listener pair is removed first so it is never registered
                // twice. The refresh is skipped here so that removing the last entry does not stop
                // the observer just before it is restarted.
                removeObserver(folder, listener, false)
                synchronized(listeners) { listeners.add(Pair(folder, listener)) }
                refresh()
            }
            
            fun removeObserver(folder: File, listener: Listener, refresh: Boolean = true) {
                synchronized(listeners) { listeners.removeAll { it.first == folder && it.second == listener } }
                if (refresh) refresh()
            }
            
            private fun refresh() {
                Logger4.d("refresh(), observing: $folder : $watching, fileObservers: ${listeners.size}")
                if (listeners.isNotEmpty()) {
                    if (!watching) {
                        Logger4.d("refresh(), start watching at: $folder")
                        startWatching()
                        watching = true
                    }
                } else if (watching) {
                    Logger4.d("refresh(), stop watching at: $folder")
                    stopWatching()
                    watching = false
                }
            }
            
            override fun onEvent(event: Int, path: String?) {
                // Masking with ALL_EVENTS drops the flag bits outside the event set, so the
                // exact-match contains() below can succeed.
                val event = event.and(FileObserver.ALL_EVENTS)
                // Events without a path name no file, and no listener receives them.
                if (path == null) return
                // listeners on the folder itself get every matching event, others only those for their own file
                for (listener in synchronized(listeners) { listeners.toList() }) {
                    // An event is delivered only if the listener's masks contain that exact event
                    // value.
                    if (listener.second.eventMasks.contains(event)) {
                        val file = File(folder, path)
                        if (listener.first == folder) {
                            listener.second.onEvent(file, event)
                        } else if (listener.first == file) {
                            listener.second.onEvent(file, event)
                        }
                    }
                }
            }
        }
    }
}
