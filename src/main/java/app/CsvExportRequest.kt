/*
 * Writes GIS features into CSV files. `export` writes one layer and `exportMap` writes every layer
 * of a map into one file. Both check that the target can be written, write a header from
 * `listForInfo`, then hand each feature from `writeRow` to `writeGeometry`. `writeGeometry` fills
 * one reused row array through `writeCoordinates` and writes it. The header and the row filling
 * must agree on the column layout, which depends on `GeometryFormat`, `is3D()`, the layer
 * variables and `hasAttachments()`.
 */
package app
import o.ResourceUtils

import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.locus.core.gis.R
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import o.ErrorResult

/**
 * Export of GIS layers and whole maps to CSV files.
 */
class CsvExportRequest(
    map: GisMap,
    file: File
) : ExportRequest(map, file) {

    /**
     * Export single layer.
     */
    @Throws(InvalidResultException::class)
    fun export(
        layer: GisLayer,
        fileName: String = FileUtils2.validName(layer.name()) + ".csv",
        fileType: Int = layer.table()!!.fileType(),
        altitudeInfo: GeometryFormat = GeometryFormat.XY_CENTROID,
        filter: GisMap.Filter? = null
    ): ErrorResult {
        // The `!!` throws if the layer has no attribute table, and so does the `fileType` default.
        // The variables returned here fix both the header columns and the order of the attribute
        // cells.
        val entryRows = layer.table()!!
        val entryVariables = entryRows.variables(false)

        val fileOut = File(exportDirectory(), fileName)
        // An unwritable target is reported as an error result instead of an exception, before any
        // file is created.
        if (!FileUtils2.canWrite(fileOut)) {
            return ErrorResult.create(
                20013,
                "Problem with creating output directory for: $fileOut"
            )
        }

        // `use` closes the writer even when writing a row throws.
        FileCreator.create(fileOut).use { writer ->
            val values = listForInfo(entryVariables, altitudeInfo)
            // The header size fixes the row length. For example, `XY_CENTROID` in 2D with
            // variables a and b and attachments on gives X, Y, a, b, Attachments, which is 5
            // cells.
            writer.write(values.toTypedArray())

            // prepare cells template
            val row = Array(values.size) { "" }

            // map names of variables to their indexes in the attribute table
            val alVarIndexes = HashMap<String, Int>().apply {
                // If two variables share a name, the later table index wins.
                entryVariables.forEach { variable ->
                    put(variable.name(), entryRows.index(variable.name()))
                }
            }

            // add all data to output
            writeRow(layer, fileType, filter) { entryId, geometry ->
                writeGeometry(
                    writer, layer, entryId, geometry,
                    fileType, altitudeInfo,
                    row, entryVariables, alVarIndexes
                )
            }
        }

        // finish with success

        return ErrorResult.success(ResourceUtils.string(R.string.process_successful))
    }

    /**
     * Fills the shared row in place and writes it once, or once per vertex. The cells are
     * coordinates first, then the layer name when `shape` is set, then the variables shifted by
     * `offsetVar`, and the attachments in the last cell.
     */
    private fun writeGeometry(
        writer: CsvWriter,
        writerEntryRow: GisLayer,
        entryId: Long,
        geometry: GisFeature,
        fileType: Int,
        altitudeInfo: GeometryFormat,
        row: Array<String>,
        entryVariables: List<GisVariable>,
        alVarIndexes: HashMap<String, Int>,
        shape: Boolean = false,
        offsetVar: Int = 0
    ) {
        // The `!!` throws for a feature without a shape.
        val g: GeoShape = geometry.shape()!!

        // set coordinates to output
        var idx = writeCoordinates(entryId, g, fileType, altitudeInfo, 0, row)

        // add layer name column
        if (shape) {
            // The layer name goes right after the coordinate cells. This matches the "layer_name"
            // header column, which is why map export starts `offsetVar` at 1.
            row[idx] = writerEntryRow.description()
        }

        // insert all variables
        entryVariables.forEach { info ->
            val varIdx = alVarIndexes[info.name()]
            // For single-layer 2D `XY_CENTROID`, `idx` starts at 2 and `offsetVar` is 0, so
            // variable a goes to cell 2 and b to cell 3.
            row[offsetVar + idx] = AttributeFormatter.format(geometry.attribute(varIdx!!), info)
            idx++
        }

        // add attachments (if enabled by user)
        if (hasAttachments()) {
            val attachments = AttachmentHelper.collect(geometry, writerEntryRow, this)
            AttachmentHelper.prepare(attachments)
            // The attachment value is always put in the final cell, matching the trailing
            // "Attachments" header.
            row[row.lastIndex] = AttachmentHelper.value(attachments)
        }

        // save every vertex as a separate row
        if (altitudeInfo == GeometryFormat.ALL_VERTICES) {
            // Each vertex row reuses the same attribute cells. The vertex coordinates are written
            // at offset 1 as `XY_CENTROID`, so the ID stays in cell 0 and X, Y (and Z) fill cells
            // 1 to 3, under the ID, X, Y, Z header.
            g.vertices().forEach { coo ->
                // get vertex coordinates
                writeCoordinates(
                    entryId, ShapeConverter.fromVertex(coo) as GeoShape, fileType,
                    GeometryFormat.XY_CENTROID, 1, row
                )

                // and save
                writer.write(row)
            }
        } else {
            // or write simple geometry
            writer.write(row)
        }
    }

    /**
     * Get row with title for selected export [info] and provided [entryVariables].
     */
    private fun listForInfo(
        entryVariables: List<GisVariable>,
        info: GeometryFormat,
        addLayerName: Boolean = false
    ): List<String> {
        // The header order here must match the cell order that `writeGeometry` produces, or values
        // land under the wrong titles.
        ArrayList<String>().let { alOut ->
            // add geometry variables
            alOut.addAll(
                when (info) {
                    GeometryFormat.XY_CENTROID -> {
                        if (is3D()) listOf("X", "Y", "Z") else listOf("X", "Y")
                    }
                    GeometryFormat.YX_CENTROID -> {
                        if (is3D()) listOf("Y", "X", "Z") else listOf("Y", "X")
                    }
                    GeometryFormat.WKT -> {
                        listOf(ResourceUtils.string(R.string.geometry))
                    }
                    // The ID column holds the entry ID, or the sequence number in map export, so
                    // that vertex rows of one feature can be grouped.
                    GeometryFormat.ALL_VERTICES -> {
                        if (is3D()) listOf("ID", "X", "Y", "Z") else listOf("ID", "X", "Y")
                    }
                }
            )

            // add standard fields
            if (addLayerName) {
                // Only map export passes `true`, so only combined files have the layer name
                // column.
                alOut.add("layer_name")
            }

            // process all GIS entryVariables
            entryVariables.forEach { variable ->
                alOut.add(variable.name())
            }

            // save attachments only when user want to
            if (hasAttachments()) {
                alOut.add("Attachments")
            }

            return alOut
        }
    }

    /**
     * Writes the geometry cells starting at `offsetLocation` and returns the geometry column count
     * from `listForInfo`. `writeGeometry` uses that count as the index where attributes begin. The
     * count is not added to `offsetLocation`.
     */
    private fun writeCoordinates(
        entryId: Long,
        g: GeoShape,
        fileType: Int,
        altitudeInfo: GeometryFormat,
        offsetLocation: Int,
        row: Array<String>
    ): Int {
        // setup data
        when (altitudeInfo) {
            GeometryFormat.XY_CENTROID -> {
                val center = g.center()
                // `x` is treated as longitude and `y` as latitude. The YX branch only swaps their
                // order in the row.
                val ll = center.x() to center.y()
                val lon = ll.first
                val lat = ll.second
                row[offsetLocation] = format(lon, fileType)
                row[offsetLocation + 1] = format(lat, fileType)
                if (is3D()) {
                    // add altitude of this geometry
                    row[offsetLocation + 2] = formatAltitude(DisplayFormatter.altitude(), altitude(g))
                }
            }

            GeometryFormat.YX_CENTROID -> {
                val center = g.center()
                val ll = center.x() to center.y()
                val lon = ll.first
                val lat = ll.second
                row[offsetLocation] = format(lat, fileType)
                row[offsetLocation + 1] = format(lon, fileType)
                if (is3D()) {
                    // add altitude of this geometry
                    row[offsetLocation + 2] = formatAltitude(DisplayFormatter.altitude(), altitude(g))
                }
            }

            GeometryFormat.WKT -> {
                // The whole shape goes into one cell, formatted with 3 dimensions when `is3D()`
                // and 2 otherwise.
                row[offsetLocation] = GeometryUtils.format(g, if (is3D()) 3 else 2)
            }

            GeometryFormat.ALL_VERTICES -> {
                // Only the ID is written here. The coordinate cells are filled later, once per
                // vertex.
                row[offsetLocation] = "$entryId"
            }
        }

        return when (altitudeInfo) {
            GeometryFormat.XY_CENTROID, GeometryFormat.YX_CENTROID -> {
                if (is3D()) {
                    3
                } else {
                    2
                }
            }
            GeometryFormat.WKT -> {
                1
            }
            GeometryFormat.ALL_VERTICES -> {
                // The count includes the ID column, for example ID, X, Y gives 3.
                if (is3D()) {
                    4
                } else {
                    3
                }
            }
        }
    }

    /**
     * Export map data.
     */
    @Throws(InvalidResultException::class)
    fun exportMap(map: GisMap, altitudeInfo: GeometryFormat, filter: GisMap.Filter?): ErrorResult {
        // prepare output file
        val fileOut = File(exportDirectory(), map.name() + ".csv")
        // Same early error result as in single-layer export.
        if (!FileUtils2.canWrite(fileOut)) {
            return ErrorResult.create(
                20013,
                "Problem with creating output directory for: $fileOut"
            )
        }

        FileCreator.create(fileOut).use { writer ->
            // get enabled variables
            val activeVars = map.subEntries()
                .filterIsInstance<GisLayer>()
                .mapNotNull { it.table()?.variables(false) }
                .flatten()
            // The header covers every layer's variables in layer order, after the geometry and
            // "layer_name" columns. Layers without a table add nothing, just as they are skipped
            // below.
            val entryVariables = listForInfo(activeVars, altitudeInfo, true)

            // Every row of this file has the header's length.
            writer.write(entryVariables.toTypedArray())

            // sequence of IDs, unique in the whole export file
            var sequencer = 1L

            // offset of layer variables, placed behind the layer name column
            var basicOffset = 1

            // process all layers
            map.subEntries()
                .filterIsInstance<GisLayer>()
                .forEach { writerEntryRow ->
                    val entryRows = writerEntryRow.table() ?: return@forEach
                    // Each layer fills only its own variable columns. For layers A(a, b) and B(c)
                    // in 2D `XY_CENTROID`, the header is X, Y, layer_name, a, b, c. A's a and b
                    // land in cells 3 and 4. After A, `basicOffset` becomes 3, so B's c lands in
                    // cell 5. Each layer gets a fresh row array, so cells belonging to other
                    // layers stay empty.
                    val specificData = entryRows.variables(false)

                    // prepare row
                    val rowSh = Array(entryVariables.size) { "" }

                    // get indexes of variables in current layer
                    val shapeVariables = HashMap<String, Int>().apply {
                        specificData.forEach { variable ->
                            put(variable.name(), entryRows.index(variable.name()))
                        }
                    }

                    // add all data to output file
                    writeRow(writerEntryRow, entryRows.fileType(), filter) { _, geometry ->
                        writeGeometry(
                            writer, writerEntryRow, sequencer, geometry,
                            entryRows.fileType(), altitudeInfo,
                            rowSh, specificData, shapeVariables,
                            true, basicOffset
                        )

                        // move sequence
                        sequencer++
                    }

                    // move offset to next possible main data specific
                    basicOffset += specificData.size
                }
        }

        // finish with success

        return ErrorResult.success(ResourceUtils.string(R.string.process_successful))
    }
}
