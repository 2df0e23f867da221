package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dradenia.locus.core.R
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.StringTokenizer
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import app.Logger4
import o.AppInfo as AppPaths
import o.ToastHelper as ToastNotifier
import o.ToastHelper as MessageBuilder

/**
 * Object responsible for collecting archived icons.
 * @constructor Common ZippedIcons constructor.
 * @param file file of archived icons
 */
class IconArchive constructor(
        val file: File) {

    // <editor-fold defaultstate="collapsed" desc="CACHED ICONS">

    companion object {

        const val CACHE_SIZE = 8

        /** cache for already loaded and parsed files */
        private var cached: WeakReference<IconArchive>? = null

        /** list of files that cannot be loaded */
        private val missingPaths = ArrayList<String>()

        /**
         * Prepare available archives.
         * @param iconType icon type for which archives should be searched.
         * @return list of all available archives
         */
        fun listArchives(iconType: Int): List<IconArchive> {
            // Unknown types get an empty list without scanning the disk.
            val absPath: String = when (iconType) {
                0 -> AppPaths.root + "icons/"
                1 -> AppPaths.root + "icons/cursors/"
                2 -> AppPaths.root + "icons/navigation/"
                else -> return ArrayList()
            }

            // load list of icons
            val allFiles = AppPaths.findFiles(absPath, { isZip(it) })
            val tempL = ArrayList<IconArchive>()
            for (f in allFiles) {
                // check available match of icons
                val iA = IconArchive(f)
                if (matches(iA, iconType)) {
                    tempL.add(iA)
                } else {
                    iA.close()
                }
            }

            return tempL
        }

        /**
         * Same as [listArchives]: the archives of icons of [iconType].
         */
        fun list(iconType: Int): List<IconArchive> = listArchives(iconType)

        /**
         * Check if input file is archive.
         * @param file file for validation
         * @return `true` if file can be loaded
         */
        private fun isZip(file: File): Boolean {
            return FileUtils2.getExtension(file.name) == "zip"
        }

        /**
         * Check if Zipped icon contains are match for desired icon type.
         *
         * @param icons  Zipped icon for processing
         * @param iconType type of icon
         * @return `true` if icon type contains at least one icon matching parameter type.
         */
        private fun matches(icons: IconArchive, iconType: Int): Boolean {
            // do not add empty files (obviously)
            if (icons.iconCount() == 0) {
                // Missing or unopenable files also count 0 here and are left out.
                return false
            }

            // if it's general icon, no other checks are needed
            if (iconType == 0) {
                return true
            }

            // for special cases, we try to browse for them
            if (iconType == 1) {
                // check if it's cursor icon
                for (i in 0 until icons.iconCount()) {
                    // Substring match anywhere in the entry path, so a directory named
                    // "ic_location_x/" also qualifies.
                    if (icons.iconName(i).contains("ic_location_")) {
                        return true
                    }
                }
            } else if (iconType == 2) {
                // check if it's navigation icon
                for (i in 0 until icons.iconCount()) {
                    if (icons.iconName(i).contains("ic_navig_")) {
                        return true
                    }
                }
            }

            // icon 'iconType' cannot be found inside zip file
            return false
        }

        /**
         * Get Zipped icon from parameter that should match format 'prefix:file_name:res_name'
         */
        @JvmStatic
        fun getZippedIcon(parameter: String?): Bitmap? {
            // Null or inputs shorter than 5 chars give the empty bitmap. Any later failure gives
            // null instead, e.g. "p:set.zip" throws on the missing third token, which is logged
            // here.
            parameter ?: return BitmapDefaults.emptyBitmap
            if (parameter.length < 5) {
                return BitmapDefaults.emptyBitmap
            }

            var icon: Bitmap? = null
            try {
                val tokenParam = StringTokenizer(parameter, ":")
                // StringTokenizer skips empty tokens, so "::set.zip:a.png" reads "set.zip" as the
                // prefix and shifts the other fields.
                tokenParam.nextToken() // prefix, not needed here
                val fileName = tokenParam.nextToken()
                val iconsZip = findArchive(fileName)
                if (iconsZip != null) {
                    val iconName = tokenParam.nextToken()
                    icon = iconsZip.getIcon(iconName)
                }
            } catch (e: Exception) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logConfig, null), "getZippedIcon($parameter)")
                }
            }

            return icon
        }

        /**
         * Find given archive.
         * When archive with the same path was found in last cache, it will be returned. Otherwise
         * there's a try to create a new ZippedIcons object. If it will succeed, make a cache and
         * object is returned. Otherwise `null`.
         *
         * @param fileName path of archive
         * @return zipped icons object or `null` if given parameters are not valid for search
         */
        private fun findArchive(fileName: String): IconArchive? {
            // try to find in cache
            cached?.get()?.let {
                // compare cache record with new value
                if (it.file.name.equals(fileName, ignoreCase = true)) {
                    // Matches on the bare file name, ignoring case, so "Pins.ZIP" reuses a cached
                    // "pins.zip".
                    return it
                }

                // clean useless cache
                it.close()

            }
            // The previous archive is closed before being dropped unless its name matched. Only
            // one archive is held at a time, and only weakly, so switching between two files
            // reopens each zip.
            cached = null

            // try to find in archives collection
            val file = File("${AppPaths.root}icons/$fileName")
            val archive = IconArchive(file)
            // A missing, unreadable or icon-free zip is neither cached nor returned, so the next
            // call tries to open it again.
            if (archive.iconCount() > 0) {
                cached = WeakReference(archive)
                return archive
            } else {
                archive.close()
                return null
            }
        }
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="BASE">

    /** Archive information */
    private val infoLazy: Lazy<ItemInfo> = lazy { loadInfo() }

    /** link to resource file (zip) */
    private var zipFile: ZipFile? = null

    /** list of all loaded entries inside zip file */
    private var entries: MutableList<ZipEntry>? = null

    /** list of zip entries pointers linked exclusively to icons */
    private var iconEntries: MutableList<ZipEntry>? = null

    /**
     * Opening happens in the constructor and failures are swallowed, so construction always
     * succeeds. Check iconCount() to know whether the archive loaded.
     */
    init {
        loadArchive()
    }

    /**
     * Load given file archive.
     */
    private fun loadArchive() {
        try {
            // at first check, if the ZIP file exists physically
            if (!file.exists()) {
                // Each missing path is reported by a toast only once per process. The list is
                // never cleared, so a file restored later is still not reported again.
                if (!missingPaths.contains(file.absolutePath)) {
                    missingPaths.add(file.absolutePath)
                    ToastNotifier.show(ResourceUtils.get(R.string.unable_to_find_custom_icon, file.absolutePath),
                            ToastNotifier.Duration.LONG)
                }
                // Leaves zipFile, entries and iconEntries null. iconCount() then returns 0,
                // iconName() throws, and openStream() returns null.
                return
            }

            // create ZIP instance, list of all entries and list of entry pointers for icons
            zipFile = ZipFile(file, ZipFile.OPEN_READ)
            entries = ArrayList()
            iconEntries = ArrayList()

            // collect all entries and separately those that are icons
            val zipFile = this.zipFile!!
            val en = zipFile.entries()
            while (en.hasMoreElements()) {
                val entry = en.nextElement()
                entries!!.add(entry)
                if (FileExtensionSets.isIcon(entry.name)) {
                    iconEntries!!.add(entry)
                }
            }

            // sort icon entries, except for sources of "content" kind
            val childUri = source().uri
            // Only a source whose uri equals "content" (ignoring case) keeps zip order; a blank
            // uri is also sorted. This call fills the lazy info by reading info.xml through
            // entries, so it must stay after the entry loop.
            if (!childUri.isNotBlank() || !childUri.equals("content", true)) {
                iconEntries?.sortWith(EntryNameComparator)
            }
        } catch (e: IllegalArgumentException) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "ZippedIcons()")
            }
            // ZipFile throws this when entry names cannot be decoded. Entries collected before the
            // failure stay in the lists.
            MessageBuilder.showToast("ZippedIcons", 11209,
                    "Zip file '${file.name}' cannot be loaded, filenames probably not in UTF-8")
        } catch (e: IOException) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "ZippedIcons()")
            }
        }
    }

    /**
     * Get this zipped file info
     */
    private fun info() = infoLazy.value

    /**
     * Get names of archive.
     * @return names of archive
     */
    fun itemNames(): ItemInfo.Names? {
        return info().names
    }

    /**
     * Get source of archive.
     * @return source of archive
     */
    fun source(): ItemInfo.Source {
        return info().source
    }

    /**
     * Close this zipped file
     */
    fun close() {
        // The reference is kept after closing. A later openStream() fails on the closed zip, logs
        // the error and returns null.
        zipFile?.let { IoUtils.closeQuietly(it) }
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="COLLECT INFO">

    /**
     * Get name for this icon set.
     * At first try to check this info meta data file, then just take name of the zip file
     *
     * @return name of given zip file
     */
    fun displayName(): String {
        // ZipFile.name is the full path, not just the file name. It is empty only when the zip
        // never opened.
        return itemNames()?.name?.text ?: zipFile?.name ?: ""
    }


    /**
     * Name of this icon set ([displayName]).
     */
    val name: String
        get() = displayName()

    /**
     * What lists of icon sets show of this set.
     */
    val info: PackInfo
        get() = PackInfo(this)

    /**
     * What lists of icon sets show of a set: its [icon] (the set as its row names it), the
     * [iconName] of the icon that stands for it and its [description].
     */
    class PackInfo(archive: IconArchive) {

        /** The set as its row shows it: its [Icon.name]. */
        class Icon(val name: String)

        val icon: Icon = Icon(archive.displayName())

        /** Icon named by the set's info, else its first icon, "" without icons. */
        val iconName: String = archive.info().iconName
                ?: if (archive.iconCount() > 0) archive.iconName(0) else ""

        val description: String = archive.info().description ?: ""
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="ICONS ENTRIES">

    /**
     * Get total amount of icon entries. Non-icon entries are not calculated.
     */
    fun iconCount(): Int {
        return iconEntries?.size ?: 0
    }

    /**
     * Get name of icon that represents searched position
     * @param position position number (zero based)
     * @return name of icon entry for given index position
     */
    fun iconName(position: Int): String {
        // Throws if the archive failed to load or position is outside 0 until iconCount().
        return iconEntries!![position].name
    }

    /**
     * Get list of all loaded zip entry pointers
     * @return list of all entries pointing to icon images
     */
    fun iconEntryList(): List<ZipEntry> {
        // Returns a copy, so callers cannot reorder or change the internal list.
        return iconEntries?.toList() ?: ArrayList()
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="ICONS LOAD">

    /**
     * Get icon from zip file based on given file name.
     *
     * @param fileName name of searched file in archive
     * @return icon bitmap from zip file with given path or `null` if icon can't be found
     */
    fun getIcon(fileName: String): Bitmap? {
        var icon: Bitmap? = null
        var `is`: InputStream? = null
        try {
            // open zip entry for reading
            val newFileName = fileName.lowercase()
            `is` = openStream(newFileName) ?: return null

            // decode bitmap
            icon = BitmapFactory.decodeStream(`is`)
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "getIcon($fileName)")
            }
        } finally {
            // Runs on every path, including the early null return, which leaves the stream unset.
            `is`?.let { IoUtils.closeQuietly(it) }
        }
        return icon
    }

    /**
     * Get byte data from zip file based on given file name.
     *
     * @param fileName name of searched file in archive
     * @return data array or `null` if there was a problem with doing that
     */
    private fun readData(fileName: String): ByteArray? {
        var `is`: InputStream? = null
        try {
            // open zip entry for reading
            val newFileName = fileName.lowercase()
            `is` = openStream(newFileName) ?: return null
            return StreamUtils.readBytes(`is`)
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "getData($fileName)")
            }
        } finally {
            `is`?.let { IoUtils.closeQuietly(it) }
        }
        return null
    }

    /**
     * Open file based on given name and get stream for reading.
     *
     * @param fileName search file name
     * @return open stream for reading or `null` if unable to load stream
     */
    private fun openStream(fileName: String): InputStream? {
        val newFileName = fileName.lowercase()
        try {
            // Entries keep zip order here. The first name equal to the request, ignoring case,
            // wins, and it must include any directory part.
            for (i in entries!!.indices) {
                if (entries!![i].name.equals(newFileName, ignoreCase = true)) {
                    val zipE = entries!![i]
                    return zipFile!!.getInputStream(zipE)
                }
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "getStream($fileName)")
            }
        }
        return null
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="META DATA">

    /**
     * Load meta information about this icon set
     */
    private fun loadInfo(): ItemInfo {
        // try to find info meta file
        var info: ItemInfo? = null
        try {
            val infoFileData = readData("info.xml")
            // An empty info.xml is treated as absent and falls through to the file-based lookup.
            if (infoFileData != null && infoFileData.isNotEmpty()) {
                info = ItemInfo(infoFileData)
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logConfig, null), "getInfoMeta()")
            }
        }

        // try to resolve info from given ZIP file (check for extra info)
        if (info == null) {
            info = ItemInfo.fromFile(file)
        }

        // safe backup at the end
        if (info == null) {
            // Guarantees a non-null result, so source() and itemNames() never fail on missing
            // metadata.
            info = ItemInfo()
        }

        // try to load object's extra information
        if (!info.isComplete) {
            // File details are attached only when the metadata is incomplete.
            info.fileInfo = FileUtils2.getFileInfo(file.absolutePath)
        }
        return info
    }

    /**
     * Comparator used for sorting zip entries
     */
    private object EntryNameComparator : Comparator<ZipEntry> {
        override fun compare(ze1: ZipEntry, ze2: ZipEntry): Int {
            // Case-insensitive, so "a.png" sorts before "B.png".
            return ze1.name.compareTo(ze2.name, ignoreCase = true)
        }
    }

    // </editor-fold>

}
