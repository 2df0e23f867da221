package o

/**
 * Marks along a track's line at each multiple of a distance, for the distance marks of the track
 * layer (o/DistanceRingLayer.kt): each mark ([Ring]) keeps its place in [LocationLists] (by
 * [Ring.index]), its spacing from the mark before ([Ring.distance]) and the distance along the
 * line up to that mark before ([Ring.value]).
 */
class RingBuilder(private val type: Type, private val step: Double) {

    /** What the marks measure: distance along the line. */
    enum class Type { DISTANCE }

    class Ring(val index: Int, val distance: Double, val value: Double)

    private val rings = ArrayList<Ring>()

    // marks also on a closed line's way back to its start
    private var circular = false

    fun setCircular(value: Boolean) {
        circular = value
    }

    /** Places the marks along [catalog]'s points (and back to the first one when circular and closed). */
    fun build(catalog: TrackRecord) {
        rings.clear()
        val points = ArrayList(catalog.points)
        if (step <= 0.0 || points.size < 2) {
            return
        }
        if (circular && points.first().distanceTo(points.last()) < step) {
            points.add(points.first())
        }
        var walked = 0.0
        var lastMark = 0.0
        var next = step
        for (i in 1 until points.size) {
            val a = points[i - 1]
            val b = points[i]
            val length = a.distanceTo(b).toDouble()
            while (length > 0.0 && walked + length >= next) {
                val f = (next - walked) / length
                val at = TrackPoint(
                    a.latitude + (b.latitude - a.latitude) * f,
                    a.longitude + (b.longitude - a.longitude) * f
                )
                rings.add(Ring(LocationLists.add(at), next - lastMark, lastMark))
                lastMark = next
                next += step
            }
            walked += length
        }
    }

    fun rings(): List<Ring> = rings
}

/** Places of the marks [RingBuilder] made, by their index. */
object LocationLists {

    private val locations = ArrayList<TrackPoint>()

    @Synchronized
    fun add(location: TrackPoint): Int {
        // the marks of the tracks shown are made anew at each zoom: older ones are dropped
        if (locations.size > 10000) {
            locations.clear()
        }
        locations.add(location)
        return locations.size - 1
    }

    @JvmStatic
    @Synchronized
    fun findLocation(index: Int): TrackPoint? = locations.getOrNull(index)
}

/** Copies of tracks made to be drawn beside their originals (the distance marks counted on a copy). */
object CatalogRegistry {

    private val copies = HashMap<Long, TrackRecord>()

    @JvmStatic
    @Synchronized
    fun register(catalog: TrackRecord) {
        copies[catalog.id] = catalog
    }

    @JvmStatic
    @Synchronized
    fun get(id: Long): TrackRecord? = copies[id]
}

/** Units the distances are shown in. */
object UnitSettings {

    val formatter: Formatter = Formatter()

    class Formatter {
        /** Index of the length units setting's entries (0, 1: metric; 2 to 5: miles; 6: nautical). */
        val unitsType: Int
            get() = DisplayFormatter.settings().lengthUnits().getValue()
    }
}
