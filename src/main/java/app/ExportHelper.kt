package app
import o.ResourceUtils

import com.dradenia.locus.core.gis.R
import java.io.File
import java.util.Locale
import o.LogFormatter
import o.LogLevel

/**
 * Helper for exports: export folder, attachments and the last selected CSV geometry format.
 */
object ExportHelper {

    /**
     * Last selected geometry format for the CSV export.
     */
    val registry = LongPreference(
        "KEY_L_CSV_GEOM_FORMAT_LAST_SELECTION",
        ResourceUtils.getInteger(
            R.integer.param_export_csv_geom_format_default
        ).toLong()
    )

    // -----------------------------------------------------------------
    // Files/folders related actions
    // -----------------------------------------------------------------

    /**
     * Resolve default folder where export should be exported.
     *
     * @param storage storage used when no preferred path is set
     * @param subfolder subfolder that could be used for exported files
     * @return file where export should be exported to
     */
    fun resolveExportFile(storage: StorageRoot, subfolder: String): File {
        // resolve default folder
        val preferredPath = ResourceUtils.getString(R.string.param_export_preferred_path)
        // A blank preferred path falls back to an "export" folder in the storage directory. A
        // non-blank one is resolved under the app root.
        val exportFile = if (preferredPath.isNotBlank()) {
            File(AppPaths.rootDir, preferredPath)
        } else  {
            File(storage.directory(), "export")
        }

        // use subfolder (when active)
        return if (ResourceUtils.getBoolean(R.bool.param_export_subfolder_by_format)) {
            File(exportFile, subfolder)
        } else {
            // The directory is ensured for either outcome before it is returned.
            exportFile
        }.also { FileUtils2.ensureDir(it) }
    }

    /**
     * Check attachments that should be exported from current selection. If needed, create subfolder
     * and copy attachments into subfolder.
     *
     * @param feature feature whose attachments are exported
     * @param source source used to resolve attachment paths
     * @param selection source selection to be exported
     * @param folder folder where the attachments subfolder is created
     * @return list of files that have been exported
     */
    fun readAttachments(
        feature: GeoFeature,
        source: ExportSource,
        selection: ExportSelection,
        folder: File = selection.defaultFolder()
    ): List<File> {
        // check if we should export content
        if (!selection.exportAttachments()) {
            // With attachments disabled, nothing is copied and no folder is registered for
            // checking.
            return emptyList()
        }

        // create file for attachments
        val attachmentsFile = File(folder, "Attachments".lowercase(Locale.ROOT))

        // prepare new content array
        val out = mutableListOf<File>()

        FeatureAttachments.of(feature).forEach { src ->
            // verify attachment path
            val attPath = PathResolver(source.baseDir()).resolve(src.path())

            // try to find file
            val attFile = File(attPath)
            // Missing attachments are only logged and are left out of the returned list.
            if (FileUtils2.isExistingFile(attFile)) {
                // copy file to new location
                val attFileTo = File(attachmentsFile, attFile.name)
                FileUtils2.ensureParentDirs(attFileTo)
                FileUtils2.copy(attFile, attFileTo)

                // add access URI
                out.add(attFileTo)
            } else {
                // The warning text is built only when the logger's level lets WARN through.
                Logger.logger().takeIf {
                    it.level().priority() <= LogLevel.WARN.priority()
                }?.also {
                    Logger4.w(null, LogFormatter.format(it, null), "export(), feature: ${feature.name()}, problem with attachment '${src.path()}' resolved to '$attPath'")
                }
            }
        }

        // add selection folder to set of file to check after export
        if (out.isNotEmpty()) {
            // The folder is registered only when at least one file was copied.
            selection.addFolderToCheck(attachmentsFile)
        }

        return out
    }

    /**
     * Join names of attachment files and create a string out of these names.
     */
    fun joinNames(
        list: List<File>
    ): String {
        // Must equal the folder name used in readAttachments, or the relative paths point nowhere.
        val relativePrefix = "Attachments".lowercase(Locale.ROOT)

        return list.joinToString(",") {
            // Two files give "a.jpg,b.png" with names only, otherwise
            // "./attachments/a.jpg,./attachments/b.png".
            if (ResourceUtils.getBoolean(R.bool.param_export_attachments_names_only)) {
                it.name
            } else {
                """./$relativePrefix/${it.name}"""
            }
        }
    }

    /**
     * Inform user about which attachments need to be processed manually.
     *
     * @param list list to check
     */
    fun checkExported(list: List<File>) {
        // An empty list or all files present shows no notification.
        val errors = list.filter { !it.exists() }
        if (errors.isNotEmpty()) {
            UserNotifier.show(
                ResourceUtils.formatString(
                    R.string.unexported_attachments,
                    errors.joinToString(", ") { it.name }),
                UserNotifier.Duration.MEDIUM
            )
        }
    }
}
