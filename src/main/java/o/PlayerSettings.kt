package o

class PlayerSettings() : RecordBase() {
    /**
     * Get speed.
     *
     * @return The speed.
     */
    var speed: Float = 0f
        private set

    /**
     * Get the location.
     *
     * @return The location.
     */
    var location: Location2 = Location2()
        private set

    /**
     * Get whether enabled.
     *
     * @return true if enabled.
     */
    var enabled: Boolean = true

    constructor(
        location: Location2,
        speed: Float,
        muted: Boolean
    ) : this() {
        this.location = location
        // Routed through setSpeed so constructed instances get the same clamp as deserialized
        // ones.
        setSpeed(speed)
        this.muted = muted
    }

    override fun getVersion(): Int {
        return 3
    }

    /**
     * Get muted.
     *
     * @return The muted.
     */
    var muted: Boolean = false
        private set

    override fun readObject(dataVersion: Int, r: ObjectReader) {
        setId(r.readLong())
        setName(r.readString())
        this.readTimestamps(r)
        readBaseFields(r)
        this.location = r.readStorable(Location2::class.java)
        setSpeed(r.readFloat())
        this.muted = r.readBoolean()
        // Fields after muted are gated by dataVersion so older, shorter streams still load;
        // writeObject always emits all of them, so new fields go last with a raised getVersion.
        if (dataVersion > 0) setKind(r.readLong())
        if (dataVersion >= 2) setTimeOffset(r.readLong())
        if (dataVersion >= 3) this.enabled = r.readBoolean()
    }

    override fun writeObject(v: ObjectWriter) {
        v.writeLong(id)
        v.writeString(name)
        this.writeTimestamps(v)
        writeBaseFields(v)
        this.location.writeFields(v)
        v.writeFloat(this.speed)
        v.writeBoolean(this.muted)
        v.writeLong(kind)
        v.writeLong(timeOffset)
        v.writeBoolean(this.enabled)
    }

    /**
     * Set speed, clamping negative values to zero.
     *
     * @param speed The speed to set.
     */
    private fun setSpeed(speed: Float) {
        // Negative input becomes 0; NaN passes through because any comparison with NaN is false.
        this.speed = if (speed < 0) 0f else speed
    }
}
