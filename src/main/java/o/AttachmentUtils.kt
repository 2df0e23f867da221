package o

import java.io.File

/**
 * Files attached to a stored item.
 */
object AttachmentUtils {

    // key of the item's photo directory, against which relative image names resolve (as the KML export reads it)
    private const val KEY_PHOTO_DIR = 32

    private val IMAGE_SRC = Regex("src=\"(\\S+)\"", RegexOption.IGNORE_CASE)

    /**
     * Attachments of [record]: the images its description embeds (each `src="..."`), relative
     * names resolved against its photo directory.
     *
     * @param remoteToo `true` to keep images given by a web address as well
     */
    @JvmStatic
    fun getAttachments(record: RecordBase, remoteToo: Boolean): List<Attachment> {
        val description = Descriptions.of(record) ?: return emptyList()
        val photoDir = record.getParameter(KEY_PHOTO_DIR)
        return IMAGE_SRC.findAll(description).map { it.groupValues[1] }
            .filter { remoteToo || !it.contains("://") || it.startsWith("file://") }
            .map { src ->
                val path = if (photoDir != null && !src.contains("://") && !File(src).isAbsolute)
                    File(photoDir, src).path else src
                Attachment(path, type = Attachment.Type.PHOTO)
            }
            .toList()
    }
}
