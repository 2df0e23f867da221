package o

import com.dradenia.android.library.core.utils.exceptions.InvalidResultException
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.utils.exceptions.InvalidOperationException
import java.io.File

/**
 * Class for handling "export request" in KML format.
 *
 * Items with their values are attached to the Placemark description.
 */
class ExportRequestKml
/**
 * Basic constructor.
 *
 * @param structure export basic structure.
 * @param output    object describing desired output.
 */
(structure: ExportBase, output: File) : ExportRequestBase(structure, output) {

    /**
     * Request that handle actual writing.
     *
     * @param geo      source of exported data
     * @param sourceId name of the output file
     * @param type     type passed to the geometry transformation and the block export
     * @param isEntire `true` if current data is entire or `false` in case current
     * data is subset of larger collection
     * @param callback callback passed to the block export
     * @return structure indicate if process was successful or not
     */
    @Throws(InvalidResultException::class, InvalidOperationException::class)
    fun writeKml(geo: GeoSource, sourceId: String = FileUtils2.fileName(geo.name()) + ".kml", type: Int = geo.group()!!.count(), isEntire: Boolean = false, callback: ExportBase.Callback? = null): ErrorResult {
        // prepare item list used for export
        val group = geo.group()!!
        val itemList = group.items(false)

        // prepare attribute list of items
        val aList = buildAttributeList(itemList)

        // prepare default styles
        val style = buildStyle(geo)

        // prepare help structures
        val valuesMap = HashMap<String, String>()
        val outputFile = File(outputDir(), sourceId)

        // create output directory if not exist
        if (!FileUtils2.createDirectory(outputFile)) {
            // Returns before the writer is created, so no output is started.
            return ErrorResult.create(20014, "Problem with creating output directory for: $outputFile")
        }

        // prepare object for KML building
        val kmlW = KmlWriter(
            Preferences.getBoolean(R.bool.param_kml_generated_desc),
            isEntire,
            itemList,
            valuesMap,
            OutputUtils.of(outputFile.parentFile!!),
            outputFile.name)
        // The schema is written once, before any block is exported, so it comes ahead of every
        // record that refers to it.
        kmlW.serializer().writeRaw(aList.toXml())

        // get exporting mapping
        val idMap = HashMap<String, Int>()
        for (entry in itemList) {
            // Maps each item id to its column index in the group. The !! lookup below cannot fail,
            // because both loops walk the same itemList.
            idMap[entry.id] = group.indexOf(entry.id)
        }
        // A single counter is created outside the block callback, so attachment names come from
        // one sequence across all records.
        val cPhotos = Counter(geo.tag())
        exportBlocks(geo, type, callback) { _: Long, bounds: TileBounds ->
            // prepare values list
            for (entry in itemList) {
                // valuesMap is the same map the KmlWriter holds as names. Its descriptions
                // therefore read the current block's values, and the map is cleared after each
                // block so values never leak into the next record.
                valuesMap[entry.id] = ValueConverter.convert(bounds.valueAt(idMap[entry.id]!!), entry)
            }

            // check geometry
            val gp = bounds.geometry()!!

            // transform geometry into EPSG:4326
            val gNew = GeometryUtils2.transform(gp, type, 4326, true)

            // create correct record based on geometry
            val rec = GeometryUtils2.toRecord(gNew) ?: throw UnsupportedOperationException("Geometry type $gNew not yet supported")

            // add default record name
            val name = valuesMap[geo.key()]
            // A record whose key item has no value gets an empty name rather than no name.
            rec.setName(name ?: "")

            // add additional values
            val valsMapO = buildPrefix(aList, valuesMap)
            rec.addStyle(style)
            rec.putExtra("ed", valsMapO)

            // append attachments
            val aList = AttachmentUtils.collect(bounds)
            // This loop variable shadows the attribute list. buildPrefix above must run before it,
            // while aList still names the schema.
            for (item in aList) {
                val fileName = cPhotos.nextName(item.mediaName())
                when (item.type()) {
                    Attachment.Type.PHOTO -> CoursePointUtils.addPhoto(rec, fileName)
                    Attachment.Type.VIDEO -> CoursePointUtils.addVideo(rec, fileName)
                    Attachment.Type.AUDIO -> CoursePointUtils.addAudio(rec, fileName)
                    // Attachments of type OTHER are attached the same way as photos.
                    Attachment.Type.OTHER -> CoursePointUtils.addPhoto(rec, fileName)
                }
            }

            // add geometry to correct place
            if (rec is ProfileRecord) {
                kmlW.addTrack(rec)
            } else if (rec is TrackRecord) {
                kmlW.addCatalog(rec.id(), "", rec)
            } else {
                // Throwing here aborts the whole export part-way through the blocks.
                throw UnsupportedOperationException("GeoData type $rec not yet supported")
            }

            // clear helper object
            valuesMap.clear()
        }

        // data is only part of larger collection, delete attachments directory
        if (!isEntire) {
            // For example, a sourceId of "roads.kml" gives the directory "roads-attachments".
            val photoDir = File(outputDir(), FileUtils2.removeExtension(sourceId) + "-attachments")
            if (FileUtils2.exists(photoDir)) {
                deleteFile(photoDir)
            }
        }

        return ErrorResult.success(Preferences.getString(R.string.process_successful))
    }

    /**
     * Create description from given list of items and available values. In case
     * that no item is available, or option `KML description` is not active,
     * empty string is returned.
     *
     * @param items  items to add
     * @param values values list linked with all items (by ID)
     * @return created string to add, or empty string
     */
    private fun buildDescription(items: List<ItemEntry>, values: Map<String, String>): String {
        // check if we have at least one item
        if (items.isEmpty() || !Preferences.getBoolean(R.bool.param_kml_generated_desc)) {
            // With an empty result, the description overrides return the base text unchanged.
            return ""
        }

        val sb = StringBuilder()
        val writer = DetailWriter(sb)
        writer.start()
        for (item in items) {
            writer.append(item.mediaType(), values[item.id] ?: "")
        }
        writer.finish()
        return sb.toString()
    }

    /**
     * Inner class for main KML writer.
     */
    internal inner class KmlWriter
    /**
     * Basic constructor.
     */
    (
        generateDescription: Boolean,
        entireTrack: Boolean,
        private val items: List<ItemEntry>,
        private val names: Map<String, String>,
        cacheDir: Output,
        fileName: String
    ) : KmlExportWriter(
        cacheDir,
        fileName,
        generateDescription,
        true,
        entireTrack,
        false,
        true
    ) {

        override fun trackDescription(tWrapper: ProfileRecord, base: String): String? {
            // prepare extension
            val ext = buildDescription(items, names)

            // check if we have description
            if (StringUtils.isEmpty(ext)) {
                return base
            }

            // For example, base "Road" with ext "<table>" gives "Road<br /><br /><table>".
            return "$base<br /><br />$ext"
        }

        override fun catalogDescription(rec: TrackRecord?, base: String): String? {
            // prepare extension
            val ext = buildDescription(items, names)

            // check if we have description
            if (StringUtils.isEmpty(ext)) {
                return base
            }

            return "$base<br /><br />$ext"
        }

        override fun extension(base: RecordBase): String {
            // Yields an empty string when the record has no "ed" extra or it is not an
            // AttributePrefix.
            val eOld = (base.getExtra("ed") as? AttributePrefix)?.toXml() ?: ""
            return eOld
        }
    }

    /**
     * Build attribute list to store data within KML (so they can be read back).
     *
     * @param items item to use
     * @return structure of attributes
     */
    private fun buildAttributeList(items: List<ItemEntry>): AttributeList {
        val aList = AttributeList("", "schemeId")
        for (item in items) {
            // get type
            val type: AttributeList.Type = when {
                item.kind() == ItemType.BOOLEAN -> {
                    AttributeList.Type.BOOLEAN
                }
                // DATE and DATE_ONLY are tested before the media-type checks and are stored as
                // STRING.
                item.kind() == ItemType.DATE -> {
                    AttributeList.Type.STRING
                }
                item.kind() == ItemType.DATE_ONLY -> {
                    AttributeList.Type.STRING
                }
                // Kinds matching no branch are left out of the schema, so buildPrefix also drops
                // their values.
                item.kind().mediaType() == Double::class.java -> {
                    AttributeList.Type.DOUBLE
                }
                item.kind().mediaType() == Int::class.java -> {
                    AttributeList.Type.INT
                }
                item.kind().mediaType() == String::class.java -> {
                    AttributeList.Type.STRING
                }
                else -> continue
            }

            // create entry
            val entry = AttributeList.Entry(type, item.id)
            entry.setLabel(item.mediaType())

            // add to list
            aList.entries.add(entry)
        }

        return aList
    }

    /**
     * Create attribute prefix list content from values map. Only entries
     * with available values are added.
     *
     * @param aList  explicit attribute list of all values
     * @param values values of items
     * @return mapping of available values
     */
    private fun buildPrefix(aList: AttributeList, values: Map<String, String>): AttributePrefix {
        val res = AttributePrefix(aList)
        for (entry in aList.entries) {
            // Entries with no value in the map are skipped rather than written empty.
            val item = values[entry.key] ?: continue
            res.entries.add(AttributePrefix.Entry(entry, item))
        }

        return res
    }

    /**
     * Build default style for GeoData object.
     *
     * @param geo basic source
     * @return prepared style to use for data
     */
    private fun buildStyle(geo: GeoSource): GeoDataStyle {
        val res = GeoDataStyle()
        when (geo.geoType()) {
            // Geometry types not listed here get a style with nothing set.
            GeoShape.GeoType.POINT, GeoShape.GeoType.MULTIPOINT -> res.setIcon(IconStyle())
            GeoShape.GeoType.LINESTRING, GeoShape.GeoType.MULTILINESTRING -> {
                val items = (geo.holder() as? DataHolder.ItemHolder)?.items()?.filterIsInstance<LineItem>()
                // If the holder is not an ItemHolder, or has no matching item, the style gets no
                // line.
                val firstPoint = items?.firstOrNull()
                val start = firstPoint?.lineStyle()
                if (start != null) {
                    res.setLine(start.color(), start.name)
                }
            }
            GeoShape.GeoType.POLYGON, GeoShape.GeoType.MULTIPOLYGON -> {
                // Both the line and the fill come from the first LineItem. Without one, the style
                // stays empty.
                val item = (geo.holder() as? DataHolder.ItemHolder)?.items()?.filterIsInstance<LineItem>()?.firstOrNull()
                if (item != null) {
                    res.setLine(item.lineStyle().color(), item.lineStyle().name)
                    res.setFill(item.fillStyle().name)
                }
            }
        }

        return res
    }
}
