package o

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Attachments of the features of one layer ([layerId]) of the open project: their files live in
 * the project's attachments folder, in a folder of the layer (`<project>/attachments/<layer>`),
 * and attachment urls are relative to it. The screen that shows them gives the panel's [mode] and
 * hears of each file added ([onAttach]).
 */
abstract class AttachmentCounter(private val layerId: String) : FilePathProvider(
    File(ProjectManager.get().openedProject()?.getAttachmentsDir() ?: LayerHelper.attachmentsDir, layerId)
) {

    /** Mode the attachments panel shows its items in. */
    abstract fun mode(): PanelAttachments.Mode

    /** A file at [path] was attached; [receiver] hears of later changes of it. */
    open fun onAttach(path: String, receiver: FilePathProvider.Receiver) {}

    override fun getMode(): PanelAttachments.Mode = mode()

    override fun update(path: String, change: FilePathProvider.Change) {
        if (change == FilePathProvider.Change.ADD) {
            onAttach(path, FilePathProvider.Receiver { p, c -> update(p, c) })
        }
    }

    /** An attachment's file may be deleted with it only when it lies in the layer's folder. */
    fun canDelete(url: String): Boolean {
        val file = File(getPath(url)).canonicalFile
        return file.path.startsWith(root().canonicalPath + File.separator)
    }

    /** Absolute path of the attachment [url]. */
    fun path(url: String): String = getPath(url)

    /** Attachments as stored in a feature's attachments attribute ([text]). */
    class Encoded(private val text: String) {
        fun text(): String = text
    }

    companion object {

        /** The attachments [list] as the text of a feature's attachments attribute (a JSON array). */
        @JvmStatic
        fun encode(list: List<Attachment>): Encoded {
            val array = JSONArray()
            for (a in list) {
                array.put(JSONObject().apply {
                    put("url", a.url)
                    put("name", a.name ?: "")
                    put("type", a.type.name)
                    put("description", a.description ?: "")
                    put("created", a.created)
                })
            }
            return Encoded(array.toString())
        }

        /** Attachments of a feature's attachments attribute [text] ([encode]); empty for none. */
        @JvmStatic
        fun decode(text: String?): List<Attachment> {
            if (text.isNullOrBlank()) {
                return emptyList()
            }
            val array = try {
                JSONArray(text)
            } catch (e: org.json.JSONException) {
                return emptyList()
            }
            return (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                Attachment(
                    url = o.optString("url"),
                    name = o.optString("name").ifEmpty { null },
                    type = runCatching { Attachment.Type.valueOf(o.optString("type")) }.getOrDefault(Attachment.Type.OTHER),
                    description = o.optString("description").ifEmpty { null },
                    created = o.optLong("created"),
                )
            }
        }
    }
}
