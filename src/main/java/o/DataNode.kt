/*
 * Holds one database entity read from an OsmDatabase.DataSource and converts it to and from a
 * Track. fromStmt builds a node from a query row with an empty tag list, while toTrack turns the
 * name, location and tags into a Track. The phone, email and web values become links on the Track,
 * and the remaining tags go into a JSON payload. fromTrack reads that payload back from the same
 * parameter slot 13, so a round trip restores the source, entity id, type and non-link tags, but
 * not the row id, name, location or folder ids.
 */
package o

import com.dradenia.locus.core.R
import java.util.StringTokenizer
import jsqlite.Stmt

/**
 * rowId and both folder ids use -1 when unknown, as set by fromTrack and by fromStmt on short
 * rows.
 */
class DataNode(
    val dbSource: OsmDatabase.DataSource,
    val rowId: Long,
    val entityId: Long,
    val entityType: OsmEntity.EntityType,
    var name: String,
    val loc: TrackPoint,
    var folderRootId: Long,
    var folderSubId: Long,
    val tags: ArrayList<Tag>
) {

    /**
     * Builds a new Track and copies the node's name, location, tags and entity identity into it;
     * the node itself is not modified.
     */
    fun toTrack(): Track {
        // prepare track
        val rec = TrackFactory.create(57, name, loc, true, false)
        TrackDefaults.setUp(rec)

        // create value map
        val tvm = ValueMap()
        // When the node has no name, the first tag that is not a phone, email or web tag supplies
        // one. For example, name "" with tags [PHONE "a|b", cuisine "pizza"] adds two phones and
        // names the Track from "pizza".
        var geocode = name.isEmpty()
        for (tag in tags) {
            if (tag.type == TagType.PHONE) {
                val phones = tag.value()
                // StringTokenizer skips empty pieces between consecutive "|" separators, and the
                // trim plus emptiness check drops pieces that hold only whitespace, such as "a|
                // |b".
                val phonesTkn = StringTokenizer(phones, "|")
                while (phonesTkn.hasMoreTokens()) {
                    val nextPhone = phonesTkn.nextToken().trim { it <= ' ' }
                    if (nextPhone.isNotEmpty()) {
                        IconNames.addPhone(rec, nextPhone)
                    }
                }
            } else if (tag.type == TagType.EMAIL) {
                val emails = tag.value()
                val emailsTkn = StringTokenizer(emails, "|")
                while (emailsTkn.hasMoreTokens()) {
                    val nextEmail = emailsTkn.nextToken().trim { it <= ' ' }
                    if (nextEmail.isNotEmpty()) {
                        IconNames.addEmail(rec, nextEmail)
                    }
                }
            } else if (tag.type == TagType.WEB) {
                val webs = tag.value()
                val websTkn = StringTokenizer(webs, "|")
                while (websTkn.hasMoreTokens()) {
                    var next = websTkn.nextToken().trim { it <= ' ' }
                    if (next.isNotEmpty()) {
                        if (!next.startsWith("http")) {
                            next = "https://$next"
                        }
                        IconNames.addWeb(rec, next)
                    }
                }
            } else {
                // Only these tags reach the payload, so phone, email and web tags are not restored
                // by fromTrack.
                tvm[tag.name()] = tag.value()
                if (geocode) {
                    rec.setName(TagType.valueToName(tag.value()))
                    geocode = false
                }
            }
        }

        // add custom payload info
        val payload = ValueMap()
        payload["dbSource"] = dbSource.name
        payload["entityId"] = entityId
        payload["entityType"] = entityType.stringValue()
        payload["tags"] = tvm
        // Only POIS and WAYS get an OpenStreetMap link built from entityId; every other type gets
        // none.
        when (entityType) {
            OsmEntity.EntityType.POIS -> {
                IconNames.addWeb(rec, "https://www.openstreetmap.org/node/$entityId", ResourceUtils.text(R.string.more_on_openstreetmap))
            }
            OsmEntity.EntityType.WAYS -> {
                IconNames.addWeb(rec, "https://www.openstreetmap.org/way/$entityId", ResourceUtils.text(R.string.more_on_openstreetmap))
            }
            else -> {}
        }
        // fromTrack reads slot 13, so both methods must keep using the same slot.
        rec.setParameter(13, payload.jsonString())

        // return final record
        return rec
    }

    override fun toString(): String {
        return "DataNode(dbSource=$dbSource, rowId=$rowId, entityId=$entityId, entityType=$entityType, name=$name, loc=$loc, folderRootId=$folderRootId, folderSubId=$folderSubId, tags=$tags)"
    }

    /**
     * Compares every field, including the mutable name and folder ids. Changing those after a node
     * is stored in a hashed collection changes its hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataNode) return false

        if (dbSource != other.dbSource) return false
        if (rowId != other.rowId) return false
        if (entityId != other.entityId) return false
        if (entityType != other.entityType) return false
        if (name != other.name) return false
        if (loc != other.loc) return false
        if (folderRootId != other.folderRootId) return false
        if (folderSubId != other.folderSubId) return false
        if (tags != other.tags) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dbSource.hashCode()
        result = 31 * result + rowId.hashCode()
        result = 31 * result + entityId.hashCode()
        result = 31 * result + entityType.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + loc.hashCode()
        result = 31 * result + folderRootId.hashCode()
        result = 31 * result + folderSubId.hashCode()
        result = 31 * result + tags.hashCode()
        return result
    }

    companion object {

        /**
         * Expects the row in order: row id, entity id, type string, name, then columns 5 and 4 for
         * the point (column 5 is passed first). Both folder ids are read only when the row has
         * more than six columns; otherwise they are -1. A null name becomes "".
         */
        fun fromStmt(stmt: Stmt, dbSource: OsmDatabase.DataSource): DataNode {
            return DataNode(
                dbSource = dbSource,
                rowId = stmt.column_long(0),
                entityId = stmt.column_long(1),
                entityType = entityTypeOf(stmt.column_string(2)),
                name = stmt.column_string(3) ?: "",
                loc = TrackPoint(stmt.column_double(5), stmt.column_double(4)),
                folderRootId = if (stmt.column_count() > 6) stmt.column_long(6) else -1L,
                folderSubId = if (stmt.column_count() > 6) stmt.column_long(7) else -1L,
                tags = ArrayList()
            )
        }

        /**
         * Returns null when the Track has no slot 13 value or it does not parse. An unmatched
         * source name falls back to INTERNAL, and a missing entityId becomes -1.
         */
        fun fromTrack(track: Track): DataNode? {
            val jstr = track.getParameter(13) ?: return null
            val payload = JsonParser.read(jstr) ?: return null

            return DataNode(
                dbSource = OsmDatabase.DataSource.values().firstOrNull { it.name == MapBuilder.read(payload, "dbSource") }
                    ?: OsmDatabase.DataSource.INTERNAL,
                rowId = -1L,
                entityId = MapBuilder.long(payload, "entityId", -1L),
                entityType = entityTypeOf(MapBuilder.read(payload, "entityType")),
                name = "",
                loc = TrackPoint(),
                folderRootId = -1L,
                folderSubId = -1L,
                tags = ArrayList<Tag>().apply {
                    MapBuilder.getMap(payload, "tags")?.let { m ->
                        m.keys.forEach {
                            add(Tag(it, MapBuilder.read(m, it)))
                        }
                    }
                }
            )
        }

        /**
         * Returns the first enum value whose stringValue equals str. A null, empty or unmatched
         * string gives UNKNOWN.
         */
        private fun entityTypeOf(str: String?): OsmEntity.EntityType {
            if (str == null || str.isEmpty()) {
                return OsmEntity.EntityType.UNKNOWN
            }
            OsmEntity.EntityType.values().forEach {
                if (it.stringValue() == str) {
                    return it
                }
            }
            return OsmEntity.EntityType.UNKNOWN
        }
    }
}
