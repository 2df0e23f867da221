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

    // The values under the names the averaging (TrackAverager) reads and writes them by: each
    // is...() / has...() tells whether the point has the value, the other name reads it.

    @JvmName("setLatitudeValue")
    fun setLatitude(value: Double) {
        lat = value
    }

    @JvmName("setLongitudeValue")
    fun setLongitude(value: Double) {
        lon = value
    }

    @JvmName("setAltitudeValue")
    fun setAltitude(value: Double) {
        altitude = value
    }

    @JvmName("setAccuracyValue")
    fun setAccuracy(value: Float) {
        accuracy = value
    }

    /** The point has an altitude. */
    fun isAvailable(): Boolean = hasAltitude()

    /** The point has a vertical accuracy ([spreadCount]). */
    fun isSelected(): Boolean = hasAccuracyAlt()

    /** Vertical accuracy, in metres. */
    fun spreadCount(): Float = accuracyAlt

    fun setSpreadCount(value: Float) {
        accuracyAlt = value
    }

    /** The point has a speed ([lockedValue]). */
    fun isLocked(): Boolean = hasSpeed()

    fun lockedValue(): Float = speed

    fun setLockedValue(value: Float) {
        speed = value
    }

    /** The point has a bearing ([markedValue]). */
    fun isMarked(): Boolean = hasBearing()

    fun markedValue(): Float = bearing

    fun setMarkedValue(value: Float) {
        bearing = value
    }

    /** The point has a speed accuracy ([volume]). */
    fun hasVolume(): Boolean = hasSpeedAccuracy()

    fun volume(): Float = speedAccuracy

    fun setSpread(value: Float) {
        speedAccuracy = value
    }

    /** The point has a count of satellites ([taggedValue]). */
    fun isTagged(): Boolean = hasSatellites()

    fun taggedValue(): Short = satellites

    fun setTaggedValue(value: Short) {
        satellites = value
    }

    /** The point has a fix quality ([rank]). */
    fun hasRank(): Boolean = hasFixQuality()

    fun rank(): Short = fixQuality

    fun setRank(value: Short) {
        fixQuality = value
    }

    /** The point has a source ([groupId], its provider). */
    fun hasGroupId(): Boolean = provider.isNotEmpty()

    fun groupId(): String = provider

    fun setGroupId(value: String) {
        provider = value
    }

    /** Name of the place, as links give it. */
    var name: String = ""

    /** Inside the coordinate ranges and not the empty 0,0. */
    val isValid: Boolean
        get() = app.DistanceChecker.isValid(lon, lat)

    // The values under the names the GPX export (GpxWriter) reads them by. A location keeps no
    // dilution of precision, so there is no hdop.

    fun hasHdop(): Boolean = false

    fun getHdop(): Float = 0f

    fun hasCourse(): Boolean = hasBearing()

    fun getCourse(): Float = bearing

    fun hasAtemp(): Boolean = hasTemperature()

    fun getAtemp(): Float = temperature

    fun hasHr(): Boolean = hasHeartRate()

    fun getHr(): Int = heartRate

    fun hasCad(): Boolean = hasCadence()

    fun getCad(): Int = cadence
}
