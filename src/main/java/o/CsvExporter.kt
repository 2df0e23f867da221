/*
 * Writes the features of every FeatureLayer in the export content to a CSV file, with one row per
 * geometry coordinate. It first checks that the output file can be written, then maps each layer
 * id to its attribute fields keyed by schema index. Features gathered through write are sorted by
 * their lg_created date and expanded into coordinates. Each row holds a running number, two
 * position columns, altitude, the attribute values and extra data in the last column.
 */
package o

import java.io.File

/**
 * Exporter for exporting data to *.csv format.
 */
class CsvExporter(
    e: ExportContent,
    file: File
) : DataExporter(e, file) {

    companion object

    /**
     * Save features of all layers in given content to a CSV file.
     */
    @Throws(com.dradenia.android.library.core.utils.exceptions.InvalidResultException::class)
    fun writeCsv(e: ExportContent, options: ExportContent.Options): DefaultCompositeHolder {
        // check if output directory exist
        val outFile = File(outputDir(), e.fileName() + ".csv")
        // If the target cannot be prepared, an error holder with code 20016 is returned before any
        // stream is opened, so no file is written.
        if (!FileUtils2.write(outFile)) {
            return DefaultCompositeHolder.write(20016,
                "Problem with creating output directory for: $outFile")
        }

        // open stream to CSV file
        CsvFileFactory.open(outFile).use { bw ->

            // attribute fields of every layer, keyed by their attribute index
            val geocachePFs = e.items().filterIsInstance<FeatureLayer>()
                .map {
                    val ssData = it.schema()!!
                        .fields(false)
                    val ssInfo = it.id()
                    // LinkedHashMap keeps the order of fields(false), and that order fixes the
                    // order of the attribute columns in every row of this layer.
                    val map = LinkedHashMap<Int, FieldInfo>()
                    ssData.forEach { bs ->
                        val idPlan = it.schema()!!
                            .indexOf(bs.name())
                        map[idPlan] = bs
                    }
                    ssInfo to map
                }
                .toMap()

            // collect features of all layers sorted by creation time, one row per coordinate
            with (e.items()
                .filterIsInstance<FeatureLayer>()
                .map { geocache ->
                    val features = ArrayList<Pair<FeatureLayer, Feature>>()
                    // Features arrive through the callback and are paired with their layer, so the
                    // comparator can look up each feature's own schema.
                    write(geocache, geocache.schema()!!.source(), options) { _, feature ->
                        features.add(geocache to feature)
                    }
                    features
                }
                .flatten()
                .sortedWith(Comparator { r, r2 ->
                    val cDate = r.second.attribute(r.first.schema()!!.indexOf("lg_created"))?.let {
                        // A feature without an lg_created value gives a null date here.
                        TimeParser.dateFormat.parse(it.toString())
                    }
                    val dDate = r2.second.attribute(r2.first.schema()!!.indexOf("lg_created"))?.let {
                        TimeParser.dateFormat.parse(it.toString())
                    }

                    // compareValues puts null before any date, so undated features come first, and
                    // the stable sort keeps the original order for equal dates.
                    compareValues(cDate, dDate)
                })
                .flatMap { item -> item.second.geometry()!!.RatingCompat().map {
                    // Each coordinate becomes its own row, so a feature with three coordinates
                    // yields three rows with the same attributes.
                    Triple(item.first, item.second, it)
                } }) {

                forEachIndexed { index, (geocache, geocachePF, coord) ->
                    val newLine = Array(geocachePFs.getValue(geocache.id()).size + 5) { "" }
                    // Numbering runs over all layers and starts at 1. With three fields the row
                    // has 8 cells: 0 is the number, 1 to 3 are position and altitude, 4 to 6 are
                    // attributes and 7 is extra data.
                    newLine[0] = (index + 1).toString()

                    // add pos. information
                    newLine[1] = read(coord.write, geocache.schema()!!.source())
                    newLine[2] = read(coord.read, geocache.schema()!!.source())
                    newLine[3] = UnitFormatter.formatAltitude(DisplayFormatter.formatName(),
                        coord.IconCompatParcelizer)

                    // add attribute values
                    var column = 4
                    geocachePFs.getValue(geocache.id()).forEach { (idx, info) ->
                        newLine[column] = AttributeFormatter.format(geocachePF.attribute(idx), info)
                        column++
                    }

                    // extra data are written to the last column
                    val geocacheLiteE = ExtraDataHelper.collect(geocachePF, geocache, this@CsvExporter)
                    ExtraDataHelper.prepare(geocacheLiteE)
                    newLine[newLine.lastIndex] = ExtraDataHelper.toText(geocacheLiteE)

                    // write entire row
                    bw.write(newLine)
                }
            }
        }

        // we're done
        addResultFile(outFile)
        // The success result is built only after use has closed the stream and the file has been
        // registered.
        return DefaultCompositeHolder.createResult(
            ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.process_successful))
    }
}
