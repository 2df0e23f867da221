package app
import o.ResourceUtils

import android.app.Activity
import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import java.io.File
import java.util.Locale
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

/**
 * Contains all export meta information - folder and exported files list.
 *
 * @property exportDirectory export folder for files
 * @property isExportAttachments `true` if attachments exported
 */
class ExportContext(
    val exception: ExportSource,
    private val directory: File) {

    /** Export folder for files. */
    val exportDirectory: File
        get() {
            return directory
        }

    /** `true` if the 'point editable Z coordinate' setting is enabled. */
    val pointEditableZ = ResourceUtils.getBool(
        com.dradenia.locus.core.gis.R.bool.point_editable_z_coordinate)

    /** `true` if attachments exported. */
    val isExportAttachments = ResourceUtils.getBool(
        com.dradenia.locus.core.gis.R.bool.param_export_attachments)

    /** List of all exported files. */
    private val exportedFiles = ArrayList<File>()

    /**
     * Sequence that loads IDs of items to export in batches.
     * @param container container of the export
     * @param tracker tracker about current progress
     * @return sequence of ID batches
     */
    private fun exportIterator(
            container: ExportRequest,
            tracker: ExportSource.ProgressListener?): Sequence<List<Long>> {

        // create shared counter of loaded items
        var loaded = 0
        val loader = exception.getItemLoader()
        // The count is read once, so batch size and progress percentages stay based on this value
        // even if the data changes while exporting.
        val size = loader.count(container)
        // Batch size is about 1% of the total, kept within 64..2048. For example, 10,000 items
        // give batches of 100, 500 items give 64 (5 raised to the floor), and 1,000,000 items give
        // 2048 (10,000 capped).
        val batchSize = (size / 100).coerceIn(64, 2048)

        // The sequence is lazy, so each step runs one loadIds query at the current offset. It ends
        // at the first null, which is the first empty batch.
        return generateSequence {
            // load list of items to process (group)
            val output: List<Long> = loader.loadIds(
                    container, limit = batchSize, offset = loaded)
            // The offset advances by the number of IDs actually returned, not by batchSize. A
            // short batch therefore does not skip items.
            loaded += output.size

            // inform about progress
            tracker?.let { listener ->
                if (size > 0) {
                    // Multiplying as Long keeps loaded * 100 from overflowing Int on large
                    // exports. For example, 150 of 600 loaded reports 25. The size > 0 check
                    // avoids dividing by zero, and the final empty load still reports progress.
                    listener.onProgress(
                            (loaded * 100L / size).toInt())
                }
            }

            // check unpacked data
            if (output.isEmpty()) {
                // An empty batch ends iteration and is never passed to the caller.
                null
            } else {
                output
            }
        }
    }

    /**
     * Method that iterates over all items to export.
     *
     * @param ignoredStyle  identifier used to obtain filter and features
     * @param tracker       tracker about current progress
     * @param handler       handler that takes care about specific item output
     * @throws InvalidResultException if an item to export was not found
     */
    @Throws(InvalidResultException::class)
    fun forEachItemToExport(
            container: ExportRequest,
            ignoredStyle: Int,
            tracker: ExportSource.ProgressListener?,
            handler: Function2<Long, ExportFeature, Unit>) {

        // prepare tree
        container.getSource()!!.getFeatureProvider().prepareTree(
                AppCore.getContent()
                        .getFilters().getFilter(ignoredStyle),
                false)

        // iterate over all items
        val i = exportIterator(container, tracker).iterator()
        while (i.hasNext()) {
            val idList = i.next()
            for (id in idList) {

                // get feature
                val feature: ExportFeature? =
                        exception.getFeatureProvider().getFeature(
                                container, id, ignoredStyle)

                // if feature is null, end
                if (feature == null) {
                    ErrorLog.log(
                            "forEachItemToExport(" + container + ", " + ignoredStyle + ", " + tracker + ", "
                                    + handler + "), getFeature: '" + id + "' returns null")
                    // One missing feature aborts the whole export. The handler has already
                    // received every item before it.
                    throw InvalidResultException(
                            ErrorResult.create(20010))
                }

                // MultiPoint geometry with a single point is exported as point
                // if such setting is enabled
                val path = feature.getGeometry()
                if (path is bHk) {
                    // A single-coordinate MultiPoint is rewritten only when the export setting is
                    // also enabled. The feature itself is modified before it reaches the handler.
                    if (path.`PlaybackStateCompat$CustomAction`() == 1 &&
                            ResourceUtils.getBool(
                                    com.dradenia.locus.core.gis.R.bool.param_export_multipoint_as_point)) {
                        feature.setGeometry(
                                path.`_access$001`()?.IconCompatParcelizer(
                                        path.`MediaSessionCompat$Token`()))
                    }
                }

                // pass feature
                handler(id, feature)
            }
        }
    }

    /**
     * Method that add exported file into specific group.
     *
     * @param file      file that was exported
     */
    fun addExportedFile(file: File) {
        // check if contains that file directly
        if (exportedFiles.contains(file)) {
            return
        }

        // check if file directory is already inside
        if (file.parentFile?.let { exportedFiles.contains(it) } == true) {
            return
        }

        // check if it's needed to remove a file placed in this directory
        exportedFiles.filter { dir -> dir.parentFile == file }.forEach {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "onDataExported(), removing: $it")
            }
            exportedFiles.remove(it)
        }

        // add exported file
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "onDataExported($file), valid: ${FileUtils2.isValidFile(file)}")
        }
        exportedFiles.add(file)
    }

    /**
     * Method that pack all exported files into single zip file.
     * @param zipName base name of zip file that should be created
     * @return resulting error capsule
     */
    fun packResult(zipName: String): ErrorResult {
        // check if zip should be created
        if (exportedFiles.isEmpty() || zipName.isBlank()) {
            // With nothing exported or no name, no zip is written and no files are deleted.
            return ErrorResult.create(
                    20006, "Unable to pack SHP export to zip '$zipName' " +
                    "for ${exception.getName()}")
        }

        // create output zip file
        val outputFile = File(directory, "$zipName.zip")
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "packResult($zipName), pack to: $outputFile")
        }
        for (exportedFile in exportedFiles) {
            val itemLogger = LogCategory.default
            if (itemLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(itemLogger, null),
                        "  pack: " + exportedFile.absolutePath + ", exists: "
                                + FileUtils2.exists(exportedFile) + ", isFile: "
                                + exportedFile.isFile)
            }
        }

        UtilsZip.zipFiles(
                exportedFiles.toTypedArray(),
                outputFile, ZipSettings.DEFAULT,
                9)

        // delete all exported files
        for (file in exportedFiles) {
            FileUtils2.delete(file, true)
        }

        return ErrorResult.success()
    }

    /**
     * Helper method to format double value.
     * @param input double value
     * @param maxDecimalDigits max. number of decimal digits
     * @return formatted double
     */
    fun formatDouble(input: Double, maxDecimalDigits: Int): String {
        val digits = AppCore.getDecimalDigits(maxDecimalDigits)
        val format = "%." + digits + "f"
        // Locale.ENGLISH fixes the decimal separator to a dot whatever the device locale. For
        // example, with 3 digits, 1.5 becomes "1.500".
        return String.format(Locale.ENGLISH, format, input)
    }

    /**
     * Compute value of provided geometry rebuilt from its valid coordinates.
     * @param geometry geometry to process
     * @return computed value or NaN
     */
    fun measureGeometry(geometry: bGT): Double {
        // check valid coordinates
        val inputCoord = geometry.RatingCompat()
        if (inputCoord.isEmpty()) {
            return Double.NaN
        }

        // extract coordinates for processing
        val inputCoord2 = coordinatesOf(geometry, geometry)

        // filter coordinates array
        val filteredCoord: Array<bGF> = inputCoord2
                .filter { DoubleChecks.isValid(it.IconCompatParcelizer) }
                .toTypedArray()
        // All coordinates failed the validity check, so there is nothing to measure.
        if (filteredCoord.isEmpty()) {
            return Double.NaN
        }

        // create processed geometry
        val processed = when (geometry) {
            is bHj, is bHk -> {
                GeometryUtils.createPoints(filteredCoord)
            }

            is bHf, is bHi -> {
                // A single coordinate cannot form a line, so it is measured as a point geometry
                // instead.
                if (filteredCoord.size == 1) {
                    GeometryUtils.createPoints(filteredCoord)
                } else {
                    GeometryUtils.createLine(filteredCoord)
                }
            }

            is bHq, is bHm -> {
                GeometryUtils.createPolygon(filteredCoord)
            }

            else -> {
                // Unsupported geometry types yield NaN rather than an error.
                return Double.NaN
            }
        }

        // validate geometry
        if (processed.addOnConfigurationChangedListener()) {
            // The rebuilt geometry failed its check, and NaN is returned instead of a value.
            return Double.NaN
        }

        // copy checked coordinate value into the second coordinate field
        for (tmp in processed.RatingCompat()) {
            tmp.read = tmp.IconCompatParcelizer
        }

        // compute result
        val length = processed.`MediaBrowserCompat$MediaItem`()
                .defaultViewModelProviderFactory

        // everything is ok
        return length
    }

    /**
     * Returns coordinates of [geometry] to process, selected by type of [geoControl].
     * @param geometry geometry to process
     * @param geoControl geometry whose type selects the coordinates
     * @return extracted coordinates
     */
    private fun coordinatesOf(geometry: bGT, geoControl: bGT): Array<bGF> {
        return when (geoControl) {
            is bHj, is bHk -> {
                geometry.RatingCompat()
            }

            is bHf -> {
                geometry.RatingCompat()
            }

            is bHi -> {
                // The first sub-geometry only selects the branch. Coordinates are still read from
                // the whole geometry unless that branch reads from its own argument.
                coordinatesOf(geometry, geometry.`MediaBrowserCompat$CustomActionResultReceiver`(0))
            }

            is bHq -> {
                // This branch reads from geoControl, which after recursion is the first
                // sub-geometry rather than the outer one.
                geoControl.activityResultRegistry.RatingCompat()
            }

            is bHm -> {
                coordinatesOf(geometry, geometry.`MediaBrowserCompat$CustomActionResultReceiver`(0))
            }

            else -> {
                // Unknown types give no coordinates, and the caller then returns NaN.
                arrayOf()
            }
        }
    }

    /**
     * Field definition that writes an enumeration edit widget for enum and boolean fields.
     *
     * @param enabled  wrapped field definition
     */
    private class FieldAdapter(
        private val enabled: FieldDefinition
    ) : LayerField {

        override val name: String
            get() = enabled.getName()

        override val alias: String?
            get() = enabled.getAlias()

        override val type: FieldType?
            get() = enabled.getType()

        override val isEditable: Boolean
            get() = enabled.isEditable()

        override fun writeWidget(extractor: XmlBuilder) {
            when (enabled.getType()) {
                FieldType.ENUM -> {
                    // For enums the stored value is also used as the label. A definition of ENUM
                    // type that is not an EnumFieldDefinition gets a widget with no options.
                    val items = (enabled as? EnumFieldDefinition)?.getValues()
                            ?.map { item ->
                                item.getValue() to item.getValue()
                            } ?: emptyList()
                    writeEditWidget(extractor, items)
                }

                FieldType.BOOLEAN -> {
                    // Booleans are offered as "0" and "1", labelled False and True.
                    writeEditWidget(
                            extractor, listOf(
                            "0" to "False",
                            "1" to "True"))
                }

                else -> {
                    // Other field types keep the default widget of LayerField.
                    super.writeWidget(extractor)
                }
            }
        }

        /**
         * Write edit widget.
         * @param extractor writer of the output document
         * @param items items to include
         */
        private fun writeEditWidget(
                extractor: XmlBuilder,
                items: List<Pair<String, String>>) {
            extractor.node("editWidget",
                    arrayOf("type" to EditWidgetType.ENUMERATION.getTypeName()),
                    block = {
                        // "config"
                        extractor.node("config", block = {
                            // "Option > Map"
                            extractor.node("Option",
                                    arrayOf("type" to "Map"),
                                    block = {
                                        // "Option > List"
                                        extractor.node("Option",
                                                arrayOf(
                                                "type" to "List"
                                                , "name" to "map"),
                                                block = {
                                                    // items
                                                    for ((value, optionName) in items) {
                                                        // Each item gets its own Map option holding one
                                                        // entry. The pair's first part is the value and the
                                                        // second is the name.
                                                        extractor.node("Option",
                                                                arrayOf("type" to "Map"),
                                                                block = {
                                                                    extractor.node("Option",
                                                                            arrayOf(
                                                                            "value" to value,
                                                                            "type" to "QString",
                                                                            "name" to optionName))
                                                                })
                                                    }
                                                })
                                    })
                        })
                    })
        }
    }

    companion object {

        /**
         * Build successful result with share action for exported file.
         * @param message message to show
         * @param exportFile file to share
         */
        fun createExport(
                exportFile: File,
                message: CharSequence): ErrorResult {
            val error2 = ErrorResult.success().apply {
                setMessage(message)
                setActionTitle(ResourceUtils.getString(
                        com.dradenia.locus.core.gis.R.string.share
                ))
                setActionIcon(com.dradenia.locus.core.gis.R.drawable.ic_share)
                // The share runs only when the action is triggered, not when the result is built.
                setAction {
                    openFile(exportFile)
                }
            }

            return error2
        }

        /**
         * Share exported file.
         * @param file file to share
         */
        private fun openFile(file: File) {
            // A current activity must exist when the action runs, or the !! throws.
            ShareHelper.shareFile(
                    ActivityTracker.getCurrentActivity()!! as Activity, file
            )
        }
    }
}
