package o

import android.net.Uri
import com.dradenia.locus.core.R
import java.io.File
import java.util.StringTokenizer

/**
 * Class holding piece of information about one file.
 */
class FileItem(
    val storageId: Int,
    setup: (FileItem.() -> Unit)? = null) {

    /*
     * Extra values that can be set externally.
     */
    var parentList: List<FileItem>? = null
    var index: Int = -1

    /*
     * Basic values
     */
    var id: String = ""
    var title: String = ""
    var length: Long = -1L
    var lastModified: Long = -1L
    var isDirectory: Boolean = true
    var mimeType: String = ""
    var iconLink: String = ""

    /*
     * History
     */
    var parentId: String = ""
    val history = mutableListOf<FileItem>()

    /**
     * Must stay after the property declarations, otherwise their initializers would overwrite the
     * values set by setup.
     */
    init {
        setup?.invoke(this)
    }

    /**
     * Get path built from titles of history items and title of this item.
     * @return final path
     */
    fun path(): String {
        val res = StringBuilder()
        // Example: history titles "root" and "a" with directory title "b" give "root/a/b/"; a
        // file's own title is not appended.
        if (history.size == 0) {
            res.append("/")
        } else {
            for (o in history) {
                res.append(o.title).append("/")
            }
        }
        if ((isDirectory) && (title.hasText())) {
            res.append(title).append("/")
        }
        return res.toString()
    }

    fun isEmptyPath(): Boolean {
        // True only at the root, with no history and no parentId; otherwise true only when id is
        // blank.
        return if((history.size == 0) && (!parentId.hasText())){
            true
        } else id.isBlank()
    }

    override fun toString(): String {
        return toJsonString()
    }

    /**
     * Get JSON representation of this item
     * @return JSON string
     */
    fun toJsonString(): String {
        return toJson().toJsonString()
    }

    /**
     * Get media path of this item. For storage 0, an "sdcard" directory
     * is returned as escaped path.
     * @return media path
     */
    fun mediaPath(): String {
        // storage other than 0, use title
        if (storageId != 0) {
            return title
        }

        // storage 0, analyze media path
        val f = File(PathResolver(id).resolvedPath() ?: "")
        // Only a directory named "sdcard" of file type 1 gets the escaped path.
        if (f.isDirectory) {
            if (FileUtils2.fileType(f) == 1) {
                if (f.name.equals("sdcard", true)) {
                    return PathEscaper(f).escapedPath()
                }
            }
        }

        // return default title
        return title
    }

    /**
     * Get name suitable for display.
     */
    fun displayName(): CharSequence {
        return if (history.size > 0) {
            path()

        } else if (storageId == 0) {
            PathResolver(id).resolvedPath()
                ?: Localizer.get(R.string.unknown)

        } else {
            if (parentId.hasText()) {
                id
            } else if (mediaPath().hasText()) {
                mediaPath()
            } else {
                "/"
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is FileItem) {
            return false
        }

        // prepare IDs, some contain "/" on end, some don't
        val id1 = if (id.isNotEmpty() && id.last() == '/') {
            id.substring(0, id.lastIndex)
        } else id
        val id2 = if (other.id.isNotEmpty() && other.id.last() == '/') {
            other.id.substring(0, other.id.lastIndex)
        } else other.id

        return isSameText(id1, id2)
    }

    /**
     * Split path item into list of path items.
     */
    fun splitPath(): List<FileItem> {
        // Works on a copy, so the item's own history is never changed; the rebuild from the id
        // runs only when history is empty and parentId is set.
        val result = ArrayList(history)

        // check if need to fill up
        if (result.size == 0 && parentId.hasText()) {
            // resolve current scheme
            val curScheme = Uri.parse(id).scheme

            // split path
            var idPath = id
            val tk: StringTokenizer
            var prevId: String

            // prepare default tokenizer
            if (curScheme != null && !curScheme.isBlank()) {
                idPath = id.substring("$curScheme://".length)
                tk = StringTokenizer(idPath, "/")
                prevId = "$curScheme:///"
            } else {
                tk = StringTokenizer(idPath, "/")
                prevId = "/"
            }

            // iterate through path elements
            while (tk.hasMoreTokens()) {
                // Trims spaces and control characters around each segment.
                val newTitle = tk.nextToken().trim { it <= ' ' }
                val newId = "$prevId$newTitle/"

                // create file item
                val o = FileItem(storageId).also {
                    it.id = newId
                    it.title = newTitle
                    it.parentId = prevId
                }
                result.add(o)

                // update previous ID value for next item
                prevId = newId
            }

            // remove last element which is current
            if (result.size > 0) {
                result.removeAt(result.size - 1)
            }
        }

        return result
    }

    /**
     * Replace current history with parent history information.
     */
    fun setHistoryFrom(output: FileItem?) {
        // A null parent leaves the history empty; otherwise it becomes the parent's history
        // followed by the parent itself.
        history.clear()
        output?.let {
            history.addAll(it.history)
            history.add(it)
        }
    }

    /**
     * Get current tree item in JSON format
     * @return JSON object
     */
    fun toJson(): JsonObject {
        return toJson(true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun toJson(withHistory: Boolean): JsonObject {
        val res = JsonObject()
        val map = res as MutableMap<String, Any?>
        map["storageId"] = storageId
        map["id"] = id
        map["title"] = title
        map["parentId"] = parentId
        map["length"] = length
        map["lastModified"] = lastModified
        map["isDirectory"] = isDirectory
        map["mimeType"] = mimeType
        map["iconLink"] = iconLink
        if (withHistory) {
            val ar = JsonArray()
            for (o in history) {
                (ar as MutableCollection<Any?>).add(o.toJson(false))
            }
            map["history"] = ar
        }
        return res
    }

    /**
     * Static object
     */
    companion object {

        const val MAX_HISTORY = 8

        /**
         * Create file item from prebuilt JSON string.
         * @param jsString source string to parse from
         * @return parsed object or null if parsing failed
         */
        fun fromJsonString(jsString: String): FileItem? {
            val av = JsonUtil.parse(jsString) ?: return null
            // Throws if the parsed value is not an object; null is returned only when parsing
            // gives null.
            av as JsonObject
            return fromJsonObject(av)
        }

        /**
         * Create file item from prebuilt map.
         * @param av source map to parse from
         * @return parsed object
         */
        @Suppress("UNCHECKED_CAST")
        fun fromJsonObject(av: JsonObject): FileItem {
            // storageId, id, title and parentId are required; a missing or mistyped value throws a
            // cast exception rather than returning null.
            val o = FileItem(av["storageId"] as Int).also {
                it.id = av["id"] as String
                it.title = av["title"] as String
                it.parentId = av["parentId"] as String

                if (av.containsKey("length")) {
                    it.length = ValueConverter.toLongOrDef(av["length"])
                }
                if (av.containsKey("lastModified")) {
                    it.lastModified = ValueConverter.toLongOrDef(av["lastModified"])
                }
                if (av.containsKey("isDirectory")) {
                    it.isDirectory = av["isDirectory"] as Boolean
                }
                if (av.containsKey("mimeType")) {
                    it.mimeType = av["mimeType"] as String
                }
                if (av.containsKey("iconLink")) {
                    it.iconLink = av["iconLink"] as String
                }
            }

            // load history
            (av["history"] as JsonArray?)?.let { ar ->
                if (ar.size > 0) {
                    var prev: FileItem? = null
                    for (i in 0 until ar.size) {
                        // History entries are stored without their own history, so each one is
                        // rebuilt here from the entries before it, in array order.
                        val pi = fromJsonObject(ar[i] as JsonObject)
                        prev?.let { pi.setHistoryFrom(prev)}
                        prev = pi
                    }
                    // After this the item's history holds the array entries in the same order.
                    o.setHistoryFrom(prev)
                }
            }

            return o
        }
    }
}
