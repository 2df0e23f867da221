/*
 * Stores map alerts tied to index ranges of a TrackRecord, converting them to and from a JSON
 * array. The base IntervalStorage is given the record, the number 126 and true. load reads each
 * object's range and alert fields and passes them to addInterval. save writes each interval and
 * alert pair back under the same keys, so the two key sets must stay matched.
 */
package app

import java.util.UUID

class AlertIntervalStorage(
    d: TrackRecord,
) : IntervalStorage<MapAlert>(d, 126, true) {

    companion object {

        /**
         * Removes action 126 from the record, the same number this class passes to its base
         * constructor.
         */
        fun reset(d: TrackRecord) {
            d.removeAction(126)
        }
    }

    /**
     * A non-object element fails the cast and a malformed id makes UUID.fromString throw. Geometry
     * and severity are parsed with POINT and LOW given as the fallback argument.
     */
    override fun load(value: JsonArray) {
        // parse models
        value.map { it as JsonObject }.forEach {
            // define interval
            val indexFrom = it.int("indexFrom")
            val indexTo = it.int("indexTo")
            // prepare info
            val info = MapAlert(
                id = UUID.fromString(it.string("id")),
                geometry = NumberParser.parseEnum(
                    GeometryType::class.java, it.string("geometry"), GeometryType.POINT),
                type = it.string("type"),
                icon = it.string("icon"),
                severity = NumberParser.parseEnum(
                    AlertSeverity::class.java, it.string("severity"), AlertSeverity.LOW),
                zoomLevelFrom = it.int("zoomLevelFrom"),
                zoomLevelTo = it.int("zoomLevelTo"),
                localization = it.string("localization")
            )
            // update data
            addInterval(indexFrom, indexTo, info)
        }
    }

    /**
     * Enums are written by constant name, so renaming a GeometryType or AlertSeverity constant
     * changes what load can parse back.
     */
    override fun save(models: List<Pair<IntervalStorage<MapAlert>.Interval, MapAlert>>): JsonArray {
        val result = JsonArray()
        models.forEach {
            val interval = it.first
            val alert = it.second
            result.add(buildJsonObject {
                // interval definition
                put("indexFrom", interval.indexFrom)
                put("indexTo", interval.indexTo)
                // object definition
                put("id", alert.id.toString())
                put("geometry", alert.geometry.name)
                put("type", alert.type)
                put("icon", alert.icon)
                put("severity", alert.severity.name)
                put("zoomLevelFrom", alert.zoomLevelFrom)
                put("zoomLevelTo", alert.zoomLevelTo)
                put("localization", alert.localization)
            })
        }
        return result
    }
}
