package o

/**
 * A location as a point of a track: what the recorder, the track stores and the guidance keep for
 * each recorded or imported position. All its values are the ones of [Location2].
 */
open class TrackPoint() : Location2() {

    constructor(lat: Double, lon: Double) : this() {
        this.lat = lat
        this.lon = lon
    }

    constructor(other: Location2) : this() {
        copyFrom(other)
    }

    /** Sets the time of the point, in milliseconds (as a computed, fractional value). */
    fun setTime(time: Double) {
        this.time = time.toLong()
    }

    /** The point was moved: the altitude of its old place no longer holds. */
    fun update() {
        removeAltitude()
    }
}
