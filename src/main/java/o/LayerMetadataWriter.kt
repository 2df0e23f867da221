package o

import java.io.File

/**
 * Writes the metadata of an exported layer as the xml file beside a shapefile: its title and the
 * named texts of its metadata (author, source, licence ...).
 */
object LayerMetadataWriter {

    fun writeFile(source: DataSource, file: File) {
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metadata>\n")
        sb.append("  <title>").append(escape(source.getTitle())).append("</title>\n")
        val metadata = source.getMetadata()
        for (key in metadata.keys()) {
            sb.append("  <item key=\"").append(escape(key)).append("\">")
                .append(escape(metadata.get(key) ?: "")).append("</item>\n")
        }
        sb.append("</metadata>\n")
        file.writeText(sb.toString(), Charsets.UTF_8)
    }

    private fun escape(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;")
        .replace(">", "&gt;").replace("\"", "&quot;")
}
