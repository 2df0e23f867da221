/*
 * Supplies attachment file locations and converts their paths, always in read-only mode. The
 * location setting picks the opened project's attachments directory or the attachment cache, both
 * for the directory and for new file paths. Paths that start with "." plus the separator are
 * resolved against the opened project directory, and absolute paths under it are turned back into
 * that form. The companion turns attachments into JSON-style maps and back.
 */
package app

import com.dradenia.locus.gis.core.MainActivityGis
import java.io.File
import java.text.ParseException
import java.util.Date

/**
 * The default layer id comes from the selected layer of the main activity, which must be a
 * MainActivityGis; with no selected layer it is null.
 */
public open class FileAttachmentSource(
    layerId: String? = (AppContext3.getMainActivity()!! as MainActivityGis).getLayers().getSelectedLayer()?.getId()
) : FilePathProvider {
    private val layerIdValue: String? = layerId
    /**
     * Read on each call to getAttachmentsDirectory and createFilePath, so setLocation only affects
     * later calls.
     */
    private var location: StorageLocation = StorageLocation.PROJECT

    enum class StorageLocation {
        PROJECT,
        CACHE
    }

    fun setLocation(location: StorageLocation) {
        this.location = location
    }

    override fun getMode(): PanelAttachments.Location {
        return PanelAttachments.Location.READ_ONLY
    }

    override fun getAttachmentsDirectory(type: Attachment.Type): String {
        val directory: String = when (this.location) {
            // With no opened project the PROJECT case throws instead of returning a path.
            StorageLocation.PROJECT -> ProjectManager.Companion.getInstance().getOpenedProject()?.getAttachmentsDir()?.absolutePath ?: throw IllegalStateException("Cannot get attachment project directory. OpenedProject is null!")
            StorageLocation.CACHE -> AppDirectories.Companion.getAttachmentCacheDir().path
        }
        return directory
    }

    override fun createFilePath(type: Attachment.Type, extension: String): String {
        // The name is the layer id, an underscore and the formatted current time; a null id
        // appears as the text "null".
        val fileName: String = this.layerIdValue + "_" + StringUtils2.FILE_NAME_DATE_FORMAT.format(Date(System.currentTimeMillis()))
        val directory: String = if (location == StorageLocation.PROJECT) {
            ProjectManager.Companion.getInstance().getOpenedProject()?.getAttachmentsDir()?.absolutePath!!
        } else {
            AppDirectories.Companion.getAttachmentCacheDir().path
        }
        return FileUtils2.createUniquePath(directory, fileName, extension, false)
    }

    fun isRelativePath(path: String): Boolean {
        return path.startsWith("." + File.separator)
    }

    override fun toAbsolutePath(path: String): String {
        val prefix: String = "." + File.separator
        return if (path.startsWith(prefix)) {
            // Only the leading prefix is replaced by the project directory, which ends in a
            // separator, so "./a.jpg" under "/p" becomes "/p/a.jpg"; with no opened project it
            // becomes "a.jpg".
            path.replaceFirst(prefix, getProjectDirectory())
        } else {
            path
        }
    }

    override fun toRelativePath(path: String): String {
        var canonicalPath: String = File(path).canonicalPath
        val projectDirectory: String = withTrailingSeparator(File(getProjectDirectory()).canonicalPath)
        withTrailingSeparator(File(getDataDirectory()).canonicalPath)
        // The project directory ends in a separator, so "/p2/a.jpg" does not count as inside "/p";
        // "/p/x/a.jpg" becomes "./x/a.jpg", and any other path is returned canonical and absolute.
        if (canonicalPath.startsWith(projectDirectory)) {
            canonicalPath = "." + File.separator + canonicalPath.substring(projectDirectory.length)
        }
        return canonicalPath
    }

    override fun requestAccess(path: String, callback: FilePathProvider.Callback) {
        // No-op for this source.
    }

    // Appends a separator unless the path is blank or already ends with one.
    private fun withTrailingSeparator(path: String?): String {
        // A null path falls back to the empty string, which is blank and so is returned as is;
        // "/p" becomes "/p/".
        val value: String? = (path ?: "").takeIf { it.isBlank() || it.endsWith(File.separatorChar) }
        return value ?: (path + File.separatorChar)
    }

    private fun getProjectDirectory(): String {
        // Null when no project is open, which the helper turns into the empty string.
        val directory: String? = ProjectManager.Companion.getInstance().getOpenedProject()?.getDirectory()?.absolutePath
        return withTrailingSeparator(directory)
    }

    private fun getDataDirectory(): String {
        return withTrailingSeparator(AppPaths.dataDir)
    }

    companion object
    {
        public fun toJson(attachments: List<Attachment>): ArrayReader {
            val arrayReader = ArrayReader()
            for (attachment in attachments) {
                arrayReader.add(toValueMap(attachment))
            }
            return arrayReader
        }

        // Writes path, description, formatted creation time and a MIME type taken from the path.
        private fun toValueMap(attachment: Attachment): ValueMap {
            val valueMap = ValueMap()
            valueMap["path"] = attachment.getPath()
            valueMap["desc"] = attachment.getDescription()
            valueMap["created"] = StringUtils2.CREATED_DATE_FORMAT.format(attachment.getCreated())
            valueMap["mimeType"] = MimeTypes.Companion.getMimeType(attachment.getPath())
            return valueMap
        }

        public fun fromJson(json: ValueMap): Attachment {
            val path = MapBuilder.getString(json, "path")
            val description = MapBuilder.getString(json, "desc")
            val created: Long = try {
                StringUtils2.CREATED_DATE_FORMAT.parse(MapBuilder.getString(json, "created")).time
            } catch (e: ParseException) {
                Logger4.e(e, "Failed to parse create time for an attachment " + MapBuilder.getString(json, "path") + ", created: " + MapBuilder.getString(json, "created"))
                // An unparsable creation time is logged and replaced by 0; the mimeType entry from
                // toJson is not read back.
                0L
            }
            return Attachment(path, description = description, created = created)
        }
    }
}
