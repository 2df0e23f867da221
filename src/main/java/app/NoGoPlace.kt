package app

import o.ByteReader
import o.ByteWriter
import o.Location2
import o.SerializableBase

/**
 * A no-go place ([NoGoTools]): a point with a radius that routes of the chosen kinds (car, bike,
 * foot) avoid, valid until [time] (0 for always), stored in the places file.
 */
class NoGoPlace : SerializableBase() {

    var id: Long = System.currentTimeMillis()
    var name: String = ""
    var location: Location2? = null

    /** Radius in metres. */
    var radius: Float = 100f

    /** Valid until this time (ms), 0 for no expiry. */
    var time: Long = 0L

    var isCarUsage: Boolean = true
    var isBikeUsage: Boolean = true
    var isFootUsage: Boolean = true

    fun id(): Long = id

    fun name(): String = name

    fun point(): Location2? = location

    fun radius(): Float = radius

    fun timestamp(): Long = time

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        id = r.readLong()
        name = r.readString()
        location = if (r.readBoolean()) Location2().also { it.read(r) } else null
        radius = r.readFloat()
        time = r.readLong()
        isCarUsage = r.readBoolean()
        isBikeUsage = r.readBoolean()
        isFootUsage = r.readBoolean()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(id)
        w.writeString(name)
        w.writeBoolean(location != null)
        location?.write(w)
        w.writeFloat(radius)
        w.writeLong(time)
        w.writeBoolean(isCarUsage)
        w.writeBoolean(isBikeUsage)
        w.writeBoolean(isFootUsage)
    }
}
