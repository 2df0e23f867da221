package o

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Attachments of an exported feature: the attachments column holds a JSON list of objects whose
 * "path" is relative to the project's attachments folder. They are copied into the folder
 * "attachments" beside the exported files, and the exported column names the copies the same
 * way, relative to the export folder.
 */
object AttachmentCollector {

    private const val DIR_NAME = "attachments"

    /**
     * Copies of the attachments of [feature] in [folder]/attachments; none when the selection
     * takes no attachments or the feature has none.
     */
    fun collect(feature: Feature, source: DataSource, selection: ExportSelection, folder: File): List<File> {
        val dir = selection.attachmentsDir ?: return emptyList()
        val index = source.getScheme()?.getAttachmentsIndex() ?: -1
        if (index < 0) {
            return emptyList()
        }
        val value = feature.attribute(index)?.toString()
        if (value.isNullOrBlank()) {
            return emptyList()
        }
        val out = ArrayList<File>()
        try {
            val list = JSONArray(value)
            for (i in 0 until list.length()) {
                val path = list.optJSONObject(i)?.optString("path") ?: continue
                val src = File(dir, path)
                if (!src.isFile) {
                    continue
                }
                var dst = File(File(folder, DIR_NAME), src.name)
                var n = 1
                while (out.any { it.name == dst.name }) {
                    dst = File(File(folder, DIR_NAME), "${n++}_${src.name}")
                }
                FileUtils2.copyFile(src, dst)
                out.add(dst)
            }
        } catch (e: org.json.JSONException) {
            app.Logger4.w("collect($feature), attachments not read: $value")
        }
        return out
    }

    /** Makes the copies readable by anyone, so the exported folder can be handed on. */
    fun prepare(files: List<File>) {
        files.forEach { it.setReadable(true, false) }
    }

    /** The attachments column of the exported feature: the copies, relative to the export folder. */
    fun join(files: List<File>): String {
        val list = JSONArray()
        files.forEach { list.put(JSONObject().put("path", DIR_NAME + "/" + it.name)) }
        return if (files.isEmpty()) "" else list.toString()
    }
}
