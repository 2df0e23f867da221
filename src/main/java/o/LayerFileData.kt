package o

import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.simpleframework.xml.Element
import java.io.File
import app.Logger4
import org.greenrobot.eventbus.EventBus
import o.FileWatch as Tag

/**
 * Layer data implementation that needs to work with file from app paths.
 */
class LayerFileData(id: String = "") : Layer(id, LayerType.FILE_DATA), LayerData, Tag.Listener {

    /**
     * Id of the layer, equal to the name of the cached file.
     */
    @field:Element(name = "file")
    private var id: String = id

    /**
     * Source file of the layer. When known, it is checked and prepared
     * before the cached file is used.
     */
    private var fileRef: File? = null

    /**
     * The file that we will show. It is a copy of the source file in the storage
     * folder or the [fileRef] itself.
     */
    private var cacheFile: File? = null

    /**
     * Whether the layer is currently shown on the map.
     */
    @Volatile
    private var shown: Boolean = false

    /**
     * Task that reloads the layer with a delay, when the observed source file changes.
     */
    private val cacheTask = Debouncer<File>(1000) {
        // Change notifications that arrive within 1000 ms collapse into one reload. The reload
        // runs only while the layer is still shown on the map.
        CoroutineScope(Dispatchers.IO).launch { if (shown) ensureLoaded(true, false) }
    }

    companion object {
        // version of the object
        private const val VERSION = 1
    }

    /**
     * Public constructor for default assigning.
     * @param file source file
     * @param storage storage of the layer
     */
    constructor(
        file: File,
        storage: LayerStorage,
    ) : this() {
        // Storage must be set first, because ensureFile dereferences ioRoot() with !!.
        setIoRoot(storage)
        ensureFile(file)
    }

    override fun getId(): String {
        return id
    }

    override fun setId(id: String) {
        this.id = id
    }

    override fun getVersion() = VERSION

    /**
     * @return cached file
     */
    fun cachedFile(): File {
        if (cacheFile == null) {
            // Resolved lazily as root/id and reset by clearName, so a changed id gets a new path.
            // This throws if no storage is assigned.
            cacheFile = File(ioRoot()!!.root(), getId())
        }
        return cacheFile!!
    }

    fun displayName(): String {
        return FileUtils2.getBaseName(getId())
    }

    override fun getTitle(): String = displayName()

    /** Name of the layer's file in the storage folder. */
    fun getFileName(): String = getId()

    fun isAvailable(): Boolean {
        // A blank id would resolve to the storage root itself, so it counts as unavailable.
        return getId().isNotBlank() && FileUtils2.canRead(cachedFile())
    }

    /** A file data layer is usable while its file is in the storage folder. */
    override fun isValid(): Boolean = isAvailable()

    override fun fillItem(target: ListItem) {
        target.setTitle(displayName())
    }

    /**
     * Method that will change current file name and clears everything that is connected with
     * this layer.
     * @param newName new file name
     */
    fun clearName(newName: String) {
        if (ioRoot() != null) {
            unload()
        }
        setId(newName)
        // Reset so the next cachedFile() resolves against the new id.
        cacheFile = null
    }

    /**
     * Read cache and show layer, if desired.
     */
    fun ensureLoaded(load: Boolean, forIcon: Boolean) {
        if (load) {
            // A source that still exists is re-synced first, and a failed sync stops the load. A
            // null or vanished source falls through to the existing cached copy.
            if (FileUtils2.exists(fileRef)) {
                if (!ensureFile(fileRef!!)) return
            }
            loadCached(forIcon)
        } else {
            unload()
        }
    }

    /**
     * Ensure availability and preparation of provided file in the storage folder.
     * @param file source file
     * @return `true` if available, `false` otherwise
     */
    private fun ensureFile(file: File): Boolean {
        // ensure that source file still exists
        if (!file.exists()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "prepareFileData($file), file does not exists"
                )
            }
            // remove cache, if available (a new layer has none: its blank id names the storage
            // folder itself)
            if (getId().isNotBlank()) FileUtils2.delete(cachedFile())
            return false
        }

        // A file directly in the storage root is used in place. Any other file is copied by its
        // name only, and only when the copy is missing or its checksum differs. Sources with equal
        // names in different folders share one cached file.
        val targetFile = when {
            // source file is already placed in the storage folder
            file.absoluteFile.parent == ioRoot()!!.root().absolutePath -> file

            else -> {
                // get destination file reference
                File(ioRoot()!!.root(), file.name)
                    .also { destFile ->
                        if (!FileUtils2.exists(destFile) ||
                            md5(file) != md5(destFile)
                        ) {
                            // copy source file to destination location
                            FileUtils2.copy(file, destFile)
                        }
                    }
            }
        }

        // check if previous operation result is relevant
        if (!targetFile.exists()) {
            ErrorLogger.show(ResourceUtils.format(R.string.problem_with_file_X, file.name))
            return false
        }
        // Unloads the previous layer and points the id, and so cachedFile(), at the copy.
        clearName(targetFile.name)
        fileRef = file
        return true
    }

    /**
     * Start observing the source file and load the cached file into the map.
     */
    private fun loadCached(forIcon: Boolean) {
        // Observing the source lets onTag schedule the debounced reload.
        fileRef?.let { Tag.attach(it, this) }

        // The cached file is the layer's item on the map, under the layer's key.
        val layer: File = cachedFile()
        val manager = AppContext.getMapItemManager()
        val key = getMapItemsKey()
        setMapItem(layer)
        manager.addItem(key, layer)
        shown = true
        ioRoot()!!.notifyChanged()
        EventBus.getDefault().post(LayerEvents.Changed(this@LayerFileData))
    }

    /**
     * Remove the layer from the map and stop observing the source file.
     */
    private fun unload() {
        AppContext.getMapItemManager().removeItem(getMapItemsKey())
        shown = false
        fileRef?.let { Tag.detach(it, this) }
        EventBus.getDefault().post(LayerEvents.Changed(this))
    }

    /**
     * Delete the cached file.
     */
    fun refresh() {
        FileUtils2.delete(cachedFile())
    }

    /** Shows ([active]) or hides the layer's file on the map. */
    override fun setActive(active: Boolean, removeCache: Boolean) {
        ensureLoaded(active, false)
    }

    /**
     * Removes the layer's data when the layer is deleted from its project: takes it off the map
     * and deletes its file in the storage folder.
     */
    fun deleteData() {
        unload()
        refresh()
    }

    override fun readObject(
        version: Int,
        reader: ByteReader,
    ) {
        setId(reader.readString())

        // Version 0 data holds only the id, so fileRef stays null. A blank path means no source
        // file.
        if (version > 0) {
            reader.readString()
                .takeIf { it.isNotBlank() }
                ?.let { path -> File(path) }
                ?.also { file -> fileRef = file }
        }
    }

    override fun writeObject(writer: ByteWriter) {
        writer.writeString(getId())
        // An empty string stands for "no source" and reads back as null.
        writer.writeString(fileRef?.absolutePath ?: "")
    }

    override fun tags() = Tag.tags()

    override fun onTag(
        file: File,
        i: Int,
    ) {
        cacheTask.post(file)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerFileData) return false

        // Equality and hash use only the id, so two instances for the same cached file are equal.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "LayerFileData(id=$id)"
    }
}
