/*
 * Holds one location reading: latitude and longitude are plain fields with range-checking setters,
 * while altitude, accuracy, speed, bearing, sensor readings and similar values live in four typed
 * maps keyed by small integers, so such a value counts as present only once it has been put. Each
 * optional property pairs a getter that returns a default when the key is absent with a has method
 * and, for most, a remove method, and several alias properties expose the same storage under other
 * names. copyFrom and the copy constructor transfer the plain fields and all four maps.
 * writeObject and readObject define a versioned binary layout, and readObject must consume values
 * in exactly the order writeObject emits them.
 */
package o
import app.Logger4

/**
 * The no-argument constructor leaves lat and lon at 0.0, time at 0, index at -1 and every optional
 * map empty; readObject, copyFrom or the setters fill it in afterwards.
 */
open class Location2(): SerializableBase() {

    companion object {}

    /**
     * Assigns through the property setters, so a latitude of 95.0 is stored as 90.0 and a
     * longitude of 190.0 as -170.0.
     */
    constructor(lat: Double, lon: Double): this() {
        this.lat = lat
        this.lon = lon
    }

    /**
     * Starts empty and then takes every value, including all optional map entries, from other via
     * copyFrom.
     */
    constructor(other: Location2): this() {
        this.copyFrom(other)
    }

    /**
     * Stays -1 until a value is assigned; readObject and copyFrom overwrite it.
     */
    var index: Long = -1L
    var tag = ""
    var time = 0L
    /**
     * Latitude is clamped to -90..90: an out-of-range value is replaced by the nearer bound, so
     * -95.0 becomes -90.0 and 91.0 becomes 90.0.
     */
    var lat = 0.0
        set(lat) {
            if (lat < -90.0) {
                val config = LogCategory.default
                // The message goes out only when the default category's minimum priority is at or
                // below ERROR; the stored value is clamped either way.
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(config, "Location"), "setLatitude($lat), invalid latitude")
                }
                field = -90.0
            } else if (lat > 90.0) {
                val config = LogCategory.default
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(config, "Location"), "setLatitude($lat), invalid latitude")
                }
                field = 90.0
            } else {
                field = lat
            }
        }
    var lon = 0.0
        set(lon) {
            // Longitude is shifted by one full turn when it leaves -180..180, so 190.0 becomes
            // -170.0 and -200.0 becomes 160.0; only one shift of 360 is applied per assignment.
            field = if (lon < -180.0) {
                lon + 360.0
            } else if (lon > 180.0) {
                lon - 360.0
            } else {
                lon
            }
        }
    /**
     * Among the named properties only altitude (key 10) is stored here; a key absent from a map
     * reads back as the getter's default.
     */
    private val doubles = LruTileMap<Double>(0)
    /**
     * Reads 0.0 when no altitude was put; hasAltitude tells an unset value from a real 0.0.
     */
    var altitude: Double
        get() = doubles.get(10, 0.0)
        set(value) {
            doubles.put(10, value)
        }

    /**
     * Float properties share this map under distinct keys (11 to 14, 22 to 24, 27, 28, 30 to 32,
     * 52 to 54); two properties given the same key would read and write the same entry.
     */
    private val floats = LruTileMap<Float>(0)
    var accuracy: Float
        get() = floats.get(11, 0.0f)
        set(value) {
            floats.put(11, value)
        }
    var speed: Float
        get() = floats.get(12, 0.0f)
        set(value) {
            floats.put(12, value)
        }
    var bearing: Float
        get() = floats.get(13, 0.0f)
        set(value) {
            floats.put(13, value)
        }
    var speedAccuracy: Float
        get() = floats.get(14, 0.0f)
        set(value) {
            floats.put(14, value)
        }

    /**
     * Short properties use keys 20, 21, 51, 55 and 56.
     */
    private val shorts = LruTileMap<Short>(0)
    var satellites: Short
        get() = shorts.get(20, 0)
        set(value) {
            shorts.put(20, value)
        }

    var fixQuality: Short
        get() = shorts.get(21, 0)
        set(value) {
            shorts.put(21, value)
        }

    var accuracyAlt: Float
        get() = floats.get(22, 0.0f)
        set(value) {
            floats.put(22, value)
        }

    var altitudeAccuracy: Float
        get() = floats.get(23, 0.0f)
        set(value) {
            floats.put(23, value)
        }

    var bearingAccuracy: Float
        get() = floats.get(24, 0.0f)
        set(value) {
            floats.put(24, value)
        }

    /**
     * Int properties use keys 25, 26, 29 and 33.
     */
    private val ints = LruTileMap<Int>(0)
    var cadence: Int
        get() = ints.get(25, 0)
        set(value) {
            ints.put(25, value)
        }

    var sensorId: Short
        get() = shorts.get(51, 0)
        set(value) {
            shorts.put(51, value)
        }

    var dop : Float
        get() = floats.get(52, 0.0f)
        set(value) {
            floats.put(52, value)
        }

    var dopH : Float
        get() = floats.get(53, 0.0f)
        set(value) {
            floats.put(53, value)
        }

    var dopV : Float
        get() = floats.get(54, 0.0f)
        set(value) {
            floats.put(54, value)
        }

    var sampleRate : Short
        get() = shorts.get(55, 0)
        set(value) {
            shorts.put(55, value)
        }

    var status : Short
        get() = shorts.get(56, 0)
        set(value) {
            shorts.put(56, value)
        }

    /**
     * Presence is key membership, so setting altitude to 0.0 still makes this true until
     * removeAltitude is called.
     */
    fun hasAltitude(): Boolean {
        return doubles.has(10)
    }

    fun removeAltitude() {
        doubles.remove(10)
    }

    fun hasAccuracy(): Boolean {
        return floats.has(11)
    }

    fun hasSpeed(): Boolean {
        return floats.has(12)
    }

    fun removeSpeed() {
        floats.remove(12)
    }

    fun hasBearing(): Boolean {
        return floats.has(13)
    }

    fun removeBearing() {
        floats.remove(13)
    }

    /** Short text of this location for logs (see [LocationUtils.toLogString]). */
    val summary: String
        get() = LocationUtils.toLogString(this)

    fun hasSpeedAccuracy(): Boolean {
        return floats.has(14)
    }

    fun removeSpeedAccuracy() {
        floats.remove(14)
    }

    fun hasSatellites(): Boolean {
        return shorts.has(20)
    }

    fun removeSatellites() {
        shorts.remove(20)
    }

    fun hasFixQuality(): Boolean {
        return shorts.has(21)
    }

    fun removeFixQuality() {
        shorts.remove(21)
    }

    fun hasAccuracyAlt(): Boolean {
        return floats.has(22)
    }

    fun removeAccuracyAlt() {
        floats.remove(22)
    }

    fun hasAltitudeAccuracy(): Boolean {
        return floats.has(23)
    }

    fun removeAltitudeAccuracy() {
        floats.remove(23)
    }

    fun hasBearingAccuracy(): Boolean {
        return floats.has(24)
    }

    fun removeBearingAccuracy() {
        floats.remove(24)
    }

    fun hasCadence(): Boolean {
        return ints.has(25)
    }

    fun removeCadence() {
        ints.remove(25)
    }

    fun hasSensorId(): Boolean {
        return shorts.has(51)
    }

    fun hasDop(): Boolean {
        return floats.has(52)
    }

    fun hasDopH(): Boolean {
        return floats.has(53)
    }

    fun hasDopV(): Boolean {
        return floats.has(54)
    }

    fun hasSampleRate(): Boolean {
        return shorts.has(55)
    }

    fun hasStatus() : Boolean {
        return shorts.has(56)
    }

    /**
     * Removes exactly the six values that writeObject bundles into OptionalFields (fixQuality,
     * satellites, bearingAccuracy, accuracyAlt, cadence, altitudeAccuracy); altitude, speed,
     * bearing, accuracy and the sensor values stay.
     */
    fun clearOptionalFields() {
        removeFixQuality()
        removeSatellites()

        removeBearingAccuracy()
        removeAccuracyAlt()
        removeCadence()
        removeAltitudeAccuracy()
    }

    fun hasEitherAccuracy(): Boolean {
        return hasAccuracy() || hasAccuracyAlt()
    }

    /**
     * Prefers accuracyAlt when it is set, otherwise returns accuracy, which is 0.0f if that is
     * unset too; call hasEitherAccuracy first to tell a missing accuracy from zero.
     */
    fun pickAccuracy(): Float {
        return if(hasAccuracyAlt()) accuracyAlt else accuracy
    }

    /**
     * Builds a GeoDistance around this location and asks it for the distance to location.
     */
    fun distanceTo(location: Location2): Float {
        return GeoDistance(this).distance(location)
    }

    fun bearingTo(location: Location2): Float {
        return GeoDistance(this).bearing(location)
    }

    /**
     * Uses one GeoDistance for both values and returns them as a two-element array, distance first
     * and bearing second.
     */
    fun distanceAndBearingTo(location: Location2): FloatArray {
        val geo = GeoDistance(this)
        return floatArrayOf(geo.distance(location), geo.bearing(location))
    }

    /**
     * lat and lon pass through their setters, but values held by another Location2 are already in
     * range and arrive unchanged; each of the four maps takes its contents from the matching map
     * of other.
     */
    fun copyFrom(other: Location2) {
        index = other.index
        tag = other.tag
        time = other.time
        lat = other.lat
        lon = other.lon

        shorts.copyFrom(other.shorts)
        ints.copyFrom(other.ints)
        floats.copyFrom(other.floats)
        doubles.copyFrom(other.doubles)
    }

    /** Replaces this location's values with the location stored in [bytes]. */
    fun fromBytes(bytes: ByteArray?) = deserialize(bytes)

    /** Replaces this location's values with the location stored in [bytes], as [fromBytes]. */
    fun loadBytes(bytes: ByteArray?) = deserialize(bytes)

    // The same values under the names the track, point, import and guidance code reads them by.

    /** Database id of a stored track point: the [index] a location gets once stored. */
    var id: Long
        get() = index
        set(value) {
            index = value
        }

    /** Source of the location ("gps", "network" ...), kept in [tag]. */
    var provider: String
        get() = tag
        set(value) {
            tag = value
        }

    /**
     * Writes through lat, so the clamping and error logging apply here too.
     */
    var latitude: Double
        get() = lat
        set(value) {
            lat = value
        }

    /**
     * Writes through lon, so the 360-degree shift applies here too.
     */
    var longitude: Double
        get() = lon
        set(value) {
            lon = value
        }

    fun latitude(): Double = lat

    fun longitude(): Double = lon

    fun time(): Long = time

    var timeMillis: Long
        get() = time
        set(value) {
            time = value
        }

    fun altitude(): Double = altitude

    /**
     * Setting elevation puts key 10, so hasElevation and hasAltitude both turn true.
     */
    var elevation: Double
        get() = altitude
        set(value) {
            altitude = value
        }

    /**
     * Property forms of the has methods; each reads the same key membership as its method.
     */
    val hasAltitude: Boolean
        get() = hasAltitude()

    val hasElevation: Boolean
        get() = hasAltitude()

    fun hasElevation(): Boolean = hasAltitude()

    fun speed(): Float = speed

    val hasSpeed: Boolean
        get() = hasSpeed()

    fun bearing(): Float = bearing

    val hasBearing: Boolean
        get() = hasBearing()

    fun accuracy(): Float = accuracy

    val hasAccuracy: Boolean
        get() = hasAccuracy()

    val hasCadence: Boolean
        get() = hasCadence()

    /** Heart rate from a sensor, beats per minute. */
    var heartRate: Int
        get() = ints.get(26, 0)
        set(value) {
            ints.put(26, value)
        }

    fun hasHeartRate(): Boolean = ints.has(26)

    /** Temperature from a sensor, degrees Celsius. */
    var temperature: Float
        get() = floats.get(27, 0.0f)
        set(value) {
            floats.put(27, value)
        }

    val hasTemperature: Boolean
        get() = floats.has(27)

    fun hasTemperature(): Boolean = floats.has(27)

    /** Power from a sensor, watts. */
    var power: Float
        get() = floats.get(28, 0.0f)
        set(value) {
            floats.put(28, value)
        }

    val hasPower: Boolean
        get() = floats.has(28)

    fun hasPower(): Boolean = floats.has(28)

    /** Speed from a speed sensor (m/s), the track chart's "speed (sensor)"; 0 when none. */
    fun speedChange(): Float = floats.get(30, 0.0f)

    fun hasSpeedChange(): Boolean = floats.has(30)

    // Heading, range and count of a track point, as the interpolation of track points
    // (LocationInterpolator) reads and writes them.

    fun heading(): Float = floats.get(31, 0.0f)

    fun setHeading(value: Float) {
        floats.put(31, value)
    }

    fun hasHeading(): Boolean = floats.has(31)

    fun range(): Float = floats.get(32, 0.0f)

    fun setRange(value: Float) {
        floats.put(32, value)
    }

    fun hasRange(): Boolean = floats.has(32)

    /**
     * Reads 0 when setCount was never called; hasCount tells the two cases apart.
     */
    fun count(): Int = ints.get(33, 0)

    fun setCount(value: Int) {
        ints.put(33, value)
    }

    fun hasCount(): Boolean = ints.has(33)

    /**
     * Prints altitude even when it is unset, in which case it shows 0.0.
     */
    override fun toString(): String {
        return "Location [tag: $tag, time: $time, lon: $lon, lat: $lat, alt: $altitude]"
    }

    /**
     * readObject branches on this number: version 0 has only the core fields, versions 1 and 2 add
     * the optional-field block, and version 3 adds the four maps.
     */
    override fun getVersion(): Int = 3

    /**
     * Reads in the exact order writeObject writes: index, tag, time, lat, lon, the altitude flag
     * and value, the bearing/speed/accuracy block, the optional-field block (version 1 and later)
     * and the four maps (version 3 and later).
     */
    override fun readObject(version: Int, r: ObjectReader) {
        index = r.readLong()
        tag = r.readString()
        time = r.readLong()
        lat = r.readDouble()
        lon = r.readDouble()

        // the value is always stored, the flag tells whether it is set
        val haveAltitude = r.readBoolean()
        // Read even when the flag is false, so the reader stays aligned with the next value.
        val altitudeValue = r.readDouble()
        if (haveAltitude) {
            altitude = altitudeValue
        }
        // A false flag means the writer had none of bearing, speed or accuracy and wrote nothing
        // more for them.
        if (r.readBoolean()) {
            val haveBearing = r.readBoolean()
            val bearingValue = r.readFloat()
            if (haveBearing) {
                bearing = bearingValue
            }
            val haveSpeed = r.readBoolean()
            val speedValue = r.readFloat()
            if (haveSpeed) {
                speed = speedValue
            }
            val haveAccuracy = r.readBoolean()
            val accuracyValue = r.readFloat()
            if (haveAccuracy) {
                accuracy = accuracyValue
            }
        }

        if (version > 0) {
            if (r.readBoolean()) {
                val o = OptionalFields()
                if (version == 1) {
                    // version 1 stored only the first four optional fields inline
                    o.flagA = r.readBoolean()
                    o.indexB = r.readInt()
                    o.flagC = r.readBoolean()
                    o.indexD = r.readInt()
                    o.flagE = r.readBoolean()
                    o.valueF = r.readFloat()
                    o.flagG = r.readBoolean()
                    o.valueH = r.readFloat()
                } else {
                    // Versions after 1 let o read itself from the stream.
                    o.read(r)
                }
                // Only pairs whose flag is true are applied; in version 1 flagI and flagK are
                // never read and stay false, so cadence and altitudeAccuracy are left as they
                // were.
                if (o.flagC) {
                    fixQuality = o.indexD.toShort()
                }
                if (o.flagA) {
                    satellites = o.indexB.toShort()
                }
                if (o.flagG) {
                    bearingAccuracy = o.valueH
                }
                if (o.flagE) {
                    accuracyAlt = o.valueF
                }
                if (o.flagI) {
                    cadence = o.indexJ
                }
                if (o.flagK) {
                    altitudeAccuracy = o.valueL
                }
            }
        }

        // In version 3 each map is cleared and refilled from its stored entries, so these values
        // replace whatever the earlier sections set, and the earlier sections are still read only
        // to move past them; a count of zero leaves the map empty.
        if (version >= 3) {
            shorts.clear()
            val shortCount = r.readByte()
            for (ii in 0 until shortCount) {
                // Keys were written as single bytes, so each is widened back to Int before it is
                // used as a map key.
                val index = r.readByte().toInt()
                shorts.put(index, r.readShort())
            }
            ints.clear()
            val intCount = r.readByte()
            for (ii in 0 until intCount) {
                val index = r.readByte().toInt()
                ints.put(index, r.readInt())
            }
            floats.clear()
            val floatCount = r.readByte()
            for (ii in 0 until floatCount) {
                val index = r.readByte().toInt()
                floats.put(index, r.readFloat())
            }
            doubles.clear()
            val doubleCount = r.readByte()
            for (ii in 0 until doubleCount) {
                val index = r.readByte().toInt()
                doubles.put(index, r.readDouble())
            }
        }
    }

    /**
     * Emits the layout readObject parses for version 3: every map entry is written in the map
     * section, and altitude, bearing, speed, accuracy and the six bundled values are also written
     * in the earlier sections.
     */
    override fun writeObject(w: ObjectWriter) {
        w.writeLong(index)
        w.writeString(tag)
        w.writeLong(time)
        w.writeDouble(lat)
        w.writeDouble(lon)

        w.writeBoolean(hasAltitude())
        // Written unconditionally, as 0.0 when unset, so the reader can always read a double here.
        w.writeDouble(altitude)

        val haveBearing = hasBearing()
        // When none of bearing, speed and accuracy is set, a single false replaces the whole
        // block; otherwise all three flag and value pairs follow, with unset values written as
        // 0.0f.
        if (!haveBearing && !hasSpeed() && !hasAccuracy()) {
            w.writeBoolean(false)
        } else {
            w.writeBoolean(true)
            w.writeBoolean(hasBearing())
            w.writeFloat(bearing)

            w.writeBoolean(hasSpeed())
            w.writeFloat(speed)

            w.writeBoolean(hasAccuracy())
            w.writeFloat(accuracy)
        }

        // bundle the optional fields into a sub object behind a single flag; if the flag is set,
        // the sub object follows as written in OptionalFields.writeObject
        val o = OptionalFields()
        if (hasFixQuality()) {
            o.flagC = true
            o.indexD = fixQuality.toInt()
        }
        if (hasSatellites()) {
            o.flagA = true
            o.indexB = satellites.toInt()
        }
        if (hasBearingAccuracy()) {
            o.flagG = true
            o.valueH = bearingAccuracy
        }
        if (hasAccuracyAlt()) {
            o.flagE = true
            o.valueF = accuracyAlt
        }
        if (hasCadence()) {
            o.flagI = true
            o.indexJ = cadence
        }
        if (hasAltitudeAccuracy()) {
            o.flagK = true
            o.valueL = altitudeAccuracy
        }
        if (o.anyFlagSet()) {
            w.writeBoolean(true)
            o.write(w)
        } else {
            w.writeBoolean(false)
        }

        // write each typed field map as a count followed by key/value pairs
        w.writeByte(shorts.size().toByte())
        // Counts and keys are cut to one signed byte each, so a map round-trips through readObject
        // only while it has at most 127 entries and keys below 128; the keys used here go up to
        // 56.
        for (ii in 0 until shorts.size()) {
            val index = shorts.keyAt(ii)
            val value = shorts.valueAt(ii)
            w.writeByte(index.toByte())
            w.writeShort(value)
        }
        w.writeByte(ints.size().toByte())
        for (ii in 0 until ints.size()) {
            val index = ints.keyAt(ii)
            val value = ints.valueAt(ii)
            w.writeByte(index.toByte())
            w.writeInt(value)
        }
        w.writeByte(floats.size().toByte())
        for (ii in 0 until floats.size()) {
            val index = floats.keyAt(ii)
            val value = floats.valueAt(ii)
            w.writeByte(index.toByte())
            w.writeFloat(value)
        }
        w.writeByte(doubles.size().toByte())
        for (ii in 0 until doubles.size()) {
            val index = doubles.keyAt(ii)
            val value = doubles.valueAt(ii)
            w.writeByte(index.toByte())
            w.writeDouble(value)
        }
    }

    /**
     * Bundles six flag and value pairs that Location2 maps as A/B to satellites, C/D to
     * fixQuality, E/F to accuracyAlt, G/H to bearingAccuracy, I/J to cadence and K/L to
     * altitudeAccuracy.
     */
    private class OptionalFields: SerializableBase() {
        var flagA = false
        var indexB = 0

        var flagC = false
        var indexD = 0

        var flagE = false
        var valueF = 0f

        var flagG = false
        var valueH = 0f

        var flagI = false
        var indexJ = 0

        var flagK = false
        var valueL = 0f

        /**
         * Location2.writeObject writes the bundle only when this returns true.
         */
        fun anyFlagSet(): Boolean {
            return flagA || flagC || flagE || flagG || flagI || flagK
        }

        override fun getVersion(): Int = 1

        /**
         * Pairs are read in the order writeObject writes them, and the unused pair between J and K
         * must still be consumed to keep the stream aligned.
         */
        override fun readObject(version: Int, r: ObjectReader) {
            flagA = r.readBoolean()
            indexB = r.readInt()
            flagC = r.readBoolean()
            indexD = r.readInt()
            flagE = r.readBoolean()
            valueF = r.readFloat()
            flagG = r.readBoolean()
            valueH = r.readFloat()
            flagI = r.readBoolean()
            indexJ = r.readInt()
            // unused slot, read and discarded
            r.readBoolean()
            r.readInt()
            // present from version 1
            if (version > 0) {
                flagK = r.readBoolean()
                valueL = r.readFloat()
            }
        }

        /**
         * Writes every pair, including those whose flag is false, so the bundle's size does not
         * depend on which values are set.
         */
        override fun writeObject(w: ObjectWriter) {
            w.writeBoolean(flagA)
            w.writeInt(indexB)
            w.writeBoolean(flagC)
            w.writeInt(indexD)
            w.writeBoolean(flagE)
            w.writeFloat(valueF)
            w.writeBoolean(flagG)
            w.writeFloat(valueH)
            w.writeBoolean(flagI)
            w.writeInt(indexJ)
            // unused slot
            w.writeBoolean(false)
            w.writeInt(0)
            // present from version 1
            w.writeBoolean(flagK)
            w.writeFloat(valueL)
        }
    }

    /** A copy of this location; [change] is then applied to the copy. */
    fun copyLocation(change: ((Location2) -> Unit)? = null): Location2 {
        // The copy has its own four maps filled by copyFrom, and change runs only after all values
        // have been copied.
        val copy = Location2(this)
        change?.invoke(copy)
        return copy
    }

    /** The location carries a measured speed. */
    fun isFlagged(): Boolean = hasSpeed()

    /** The location as a geometry point (x longitude, y latitude). */
    fun toGeometryPoint(): org.locationtech.jts.geom.Point =
        org.locationtech.jts.geom.GeometryFactory().createPoint(org.locationtech.jts.geom.Coordinate(longitude, latitude))

    /** Extra sensor channel of the point (29); 0 when none. */
    var extra: Int
        get() = ints.get(29, 0)
        set(value) {
            ints.put(29, value)
        }

    val hasExtra: Boolean
        get() = ints.has(29)

    /** Sets the time of the location (ms). */
    fun setTimestamp(timestamp: Long) {
        time = timestamp
    }
}
