package o

import java.io.File

/**
 * Files attached to one feature of a project's layer: they live in the project's attachments
 * folder, in a folder of the layer and in it a folder of the feature
 * (`<project>/attachments/<layer>/<feature id>`), and attachment urls are relative to it.
 *
 * @param mode how the attachments panel shows them
 */
class FeatureAttachments(
    project: Project,
    layerId: String,
    featureId: Long,
    private val mode: PanelAttachments.Mode,
) : FilePathProvider(File(File(project.getAttachmentsDir(), layerId), featureId.toString())) {

    override fun getMode(): PanelAttachments.Mode = mode

    companion object {

        /** Attachments of [feature] as its attachments attribute lists them ([AttachmentCounter.encode]). */
        @JvmStatic
        fun of(feature: GeoItem): List<Attachment> =
            AttachmentCounter.decode(feature.getValue(LayerScheme.COLUMN_ATTACH)?.toString())
    }

    /** The feature's attached files, by name. */
    fun list(): List<Attachment> =
        root().listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.map {
            Attachment(url = it.name, name = it.name, type = Attachment.Type.fromValue(it.name), created = it.lastModified())
        } ?: emptyList()
}
