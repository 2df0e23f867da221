package o

import java.io.File

/**
 * An item of the store as its server sends it (a JSON object: "itemId", "name", "description",
 * "author", "url", its "type" and the "source" it is installed to): what a queued store download
 * fetches and what the task's "display" button opens.
 */
open class StoreItem(json: ValueMap?) {

    private val json: ValueMap = json ?: ValueMap()

    fun json(): ValueMap = json

    fun id(): Long = json.getLong("itemId", -1L)

    fun itemId(): Long = id()

    fun name(): String = json.getString("name", "")

    fun title(): String = name()

    fun description(): String = json.getString("description", "")

    fun author(): String = json.getString("author", "")

    fun url(): String = json.getString("url", "")

    fun source(): Source = Source(json.getJsonObject("source"))

    /** Where the item is installed: a file in one of the app's folders. */
    class Source(private val json: ValueMap?) {
        fun location(): Location = Location(json?.getString("folder", "") ?: "", json?.getString("name", "") ?: "")
    }

    /** The file [name] in the app's folder [folder] (relative to its root). */
    class Location(val folder: String, private val name: String) {
        fun name(): String = name
    }

    override fun toString(): String = "StoreItem(${id()}, ${name()})"
}

/** A store item the user got (bought or free) and installed. */
class StoreProduct(json: ValueMap?) : StoreItem(json)

/** Kinds of store items, by their "type". */
object IStreamInfo {
    private fun type(item: StoreItem): Int = item.json().getInt("type", 0)

    fun isOfflineMap(item: StoreItem): Boolean = type(item) == 1

    fun isMapData(item: StoreItem): Boolean = type(item) == 2

    fun isMapOverlay(item: StoreItem): Boolean = type(item) == 3

    fun isMapTheme(item: StoreItem): Boolean = type(item) == 4

    fun isDocument(item: StoreItem): Boolean = type(item) == 5
}

/** The app's folders that store items are installed to. */
object FileEntries {

    /** A folder of the app: its path on the device. */
    class Entry(val rootPath: String)

    /** Folder of [location], `null` when it names none. */
    fun forLocation(location: StoreItem.Location): Entry? =
        if (location.folder.isBlank()) null else Entry(File(AppInfo.getRootDir(), location.folder).path)
}

/** Store items installed on the device, with their files as the store's database lists them. */
class InstalledProducts private constructor() {

    class Installation(private val files: List<File>) {
        fun files(): List<File> = files
    }

    /** Installation of [product], `null` when none of its files is recorded. */
    fun find(product: StoreProduct): Installation? {
        val paths = StoreDatabase.instance().files(product.id())
        return if (paths.isEmpty()) null else Installation(paths.map { File(AppInfo.getRootDir(), it) })
    }

    companion object {
        private val instance = InstalledProducts()

        fun getInstance(): InstalledProducts = instance
    }
}

/** The app's side of downloaded store items. */
object StoreItemManager {

    /** Files of [file]'s folder changed: the map lists read them again. */
    fun refresh(file: StoreItemFile) {
        app.MapManager.refresh()
    }

    /** Items the map manager lists once their files are in place (maps, map data, overlays). */
    fun isHandled(item: StoreItem): Boolean =
        IStreamInfo.isOfflineMap(item) || IStreamInfo.isMapData(item) || IStreamInfo.isMapOverlay(item)

    /** Addresses of the item's attachments (its "attachments"). */
    fun attachments(item: StoreItem): List<String> =
        (item.json()["attachments"] as? List<*>)?.map { it.toString() } ?: emptyList()
}
