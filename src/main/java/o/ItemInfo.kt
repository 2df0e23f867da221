package o

import java.io.File
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Information about a map the app got as an item (of the store), kept beside the map's file as
 * "<file>.info": a JSON object with the item's "title" and its other details as text values.
 */
class ItemInfo private constructor(private val infoFile: File) {

    /**
     * Empty info (no details): what an item without an info file has.
     */
    constructor() : this(File(""))

    /**
     * Info read from [data], the content of an info file packed with the item (in an icon pack:
     * its "info.xml"): a JSON object, or an XML document whose elements (and their attributes)
     * are the item's values. Its title is the value "name" (or "title").
     */
    constructor(data: ByteArray) : this(File("")) {
        details = parse(data)
    }

    /** Title of the item. */
    class Title(val value: String)

    /** A text of the item. */
    class Text(val text: String)

    /** Names of the item: its [name], `null` when it has none. */
    class Names(val name: Text?)

    /** Where the item comes from: its [uri], "" when that is unknown. */
    class Source(val uri: String)

    /** Names of the item, `null` while its details can't be read. */
    val names: Names?
        get() = details?.let { d -> Names(d.title.value.takeIf { it.isNotBlank() }?.let { Text(it) }) }

    /** Where the item comes from (its value "source"). */
    val source: Source
        get() = Source(details?.lookup("source") ?: "")

    /** Description of the item (its value "description"), `null` when it has none. */
    val description: String?
        get() = details?.lookup("description")

    /** Name of the file of the icon that stands for the item (its value "icon"), `null` for none. */
    val iconName: String?
        get() = details?.lookup("icon")

    /** The info tells the item's name: nothing has to be read from its file. */
    val isComplete: Boolean
        get() = names?.name != null

    /** What is known of the item's file, set when the info itself is not complete. */
    var fileInfo: FileUtils2.FileInfo? = null

    /** Details of the item: its title and all its values by key. */
    class Details(val title: Title, val metadata: Map<String, String>) {

        /** Value stored under [key], `null` if there is none. */
        fun lookup(key: String): String? = metadata[key]
    }

    /**
     * Key to read the data of an item whose data are locked (encrypted): [getKey] is empty until
     * the key is handed out, and a [isRestricted] item may not be written to.
     */
    class KeyInfo(private val key: String, private val restricted: Boolean) {
        fun getKey(): String = key

        fun isRestricted(): Boolean = restricted
    }

    /** Who asks for an item's key. */
    enum class KeyOwner {
        USER
    }

    /** Told whether the key of an item was handed out. */
    interface KeyCallback {
        fun onResult(success: Boolean)
    }

    /** Key of the item: present when its details say it needs a licence ("license": "required"). */
    fun getKeyInfo(): KeyInfo? =
        if (details?.lookup("license").equals("required", true)) KeyInfo("", true) else null

    /**
     * Asks for the key of the item [file]. No key server is reachable from the app: the request
     * is refused, [callback] hears `false` and the item's key stays empty.
     */
    fun requestKey(file: File, owner: KeyOwner, initializing: Boolean, callback: KeyCallback) {
        callback.onResult(false)
    }

    /** Values that a store download sets ([set]) and writes ([write]); read from the details. */
    private var info: Info? = null

    /** The item's values: those set, else those of its info file, `null` when it has none. */
    fun info(): Info? = info ?: details?.let { d -> Info().also { it.values.putAll(d.metadata) } }

    fun set(info: Info) {
        this.info = info
    }

    /** The item's values as its info file holds them (text by key). */
    class Info {
        val values = LinkedHashMap<String, String>()

        /** A text value of the item under [key]. */
        inner class Value(private val key: String) {
            fun set(value: String?) {
                values[key] = value ?: ""
            }
        }

        fun name(): Value = Value("title")

        fun description(): Value = Value("description")

        fun setAuthor(author: String) {
            values["author"] = author
        }

        fun setServerURL(url: String) {
            values["source"] = url
        }

        fun addAttachment(url: String) {
            values["attachments"] = listOfNotNull(values["attachments"]?.ifEmpty { null }, url).joinToString("\n")
        }

        /**
         * Records that [file] is the store item [itemId] in [version] ([downloaded] from the store)
         * in the app's folder [path], owned by the user whose key is [userKey] (only its hash).
         */
        fun write(file: LocalFile, itemId: Long, version: Long, downloaded: Boolean, path: String, userKey: String) {
            values["file"] = file.name()
            values["itemId"] = itemId.toString()
            values["versionId"] = version.toString()
            values["downloaded"] = downloaded.toString()
            values["path"] = path
            values["owner"] = HashUtils.hash(userKey)
        }
    }

    /** Details read from the info file, `null` while it can't be read. */
    var details: Details? = null
        private set

    /** Reads the info file again. */
    fun refresh() {
        details = try {
            val json = JSONObject(infoFile.readText())
            val values = HashMap<String, String>()
            for (key in json.keys()) {
                values[key] = json.optString(key)
            }
            Details(Title(json.optString("title")), values)
        } catch (e: Exception) {
            null
        }
    }

    companion object {

        /** Details read from the content of an info file, `null` when it can't be read. */
        private fun parse(data: ByteArray): Details? {
            val values = LinkedHashMap<String, String>()
            try {
                val text = String(data, Charsets.UTF_8).trim()
                if (text.startsWith("{")) {
                    val json = JSONObject(text)
                    for (key in json.keys()) {
                        values[key] = json.optString(key)
                    }
                } else {
                    val parser = android.util.Xml.newPullParser()
                    parser.setInput(text.reader())
                    var tag: String? = null
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        when (parser.eventType) {
                            XmlPullParser.START_TAG -> {
                                tag = parser.name
                                for (i in 0 until parser.attributeCount) {
                                    val value = parser.getAttributeValue(i)
                                    values.getOrPut(parser.getAttributeName(i)) { value }
                                    values.getOrPut(tag) { value }
                                }
                            }
                            XmlPullParser.TEXT -> {
                                val value = parser.text.trim()
                                if (tag != null && value.isNotEmpty()) {
                                    values[tag] = value
                                }
                            }
                            XmlPullParser.END_TAG -> tag = null
                        }
                    }
                }
            } catch (e: Exception) {
                return null
            }
            val title = values["name"] ?: values["title"] ?: ""
            return Details(Title(title), values)
        }

        /** Info of [file], `null` when it has no info file beside it. */
        fun read(file: LocalFile): ItemInfo? = fromFile(file.file())

        /** Writes the values of [itemInfo] into the info file of [file]; the info file, `null` if none was written. */
        fun write(file: LocalFile, itemInfo: ItemInfo): LocalFile? {
            val info = itemInfo.info() ?: return null
            val infoFile = File(file.path() + ".info")
            return try {
                val json = JSONObject()
                for ((key, value) in info.values) {
                    json.put(key, value)
                }
                infoFile.writeText(json.toString())
                LocalFile(infoFile.path)
            } catch (e: Exception) {
                null
            }
        }

        /** Info of the map [file], `null` when it has no info file beside it. */
        @JvmStatic
        fun fromFile(file: File): ItemInfo? {
            val infoFile = File(file.path + ".info")
            if (!infoFile.isFile) {
                return null
            }
            return ItemInfo(infoFile).apply { refresh() }
        }
    }

    /** The item as a KML package lists it (PackageMatcher): its name and its icon's file. */
    class Record(private val info: ItemInfo) {
        /** Name of the item, an empty text when it has none. */
        fun getName(): Text = info.names?.name ?: Text("")

        /** Path of the item's icon file (its value "icon", beside the info file), "" for none. */
        fun getPath(): String = info.iconName?.let { File(info.infoFile.parentFile, it).path } ?: ""
    }

    /** The item's record, `null` while its details can't be read. */
    fun getRecord(): Record? = if (details == null) null else Record(this)

    /** What the map items list shows of a file ([MapItemNode.getInfo]): its name and description. */
    class Result {
        val metadata = Metadata()
        var description: String = ""
    }

    /** Names of a [Result]. */
    class Metadata {
        var name: String = ""
    }

    /** The info as the map items list shows it: its name (empty for none) and description. */
    fun getResult(): Result = Result().also {
        it.metadata.name = names?.name?.text ?: ""
        it.description = description ?: ""
    }

    /** The info's details could be read. */
    fun isValid(): Boolean = details != null

    /** Infos of the files of the map items folder, kept beside each file ([fromFile]). */
    object Registry {
        @JvmStatic
        fun find(ref: FileRef): ItemInfo? = fromFile(File(ref.getPath()))
    }
}
