package o

class RatedItem() : SerializableBase() {
    var weight: Double = 0.0
    var level: Int = 0
    var name: String = ""

    /** Rank of the item among the items of its map (same as [level]). */
    var rank: Int
        get() = level
        set(value) {
            level = value
        }

    /** Length of the item's area (same as [weight]). */
    var distance: Double
        get() = weight
        set(value) {
            weight = value
        }

    /** Resolution of the map's level the item stands for: its [weight], the value filters compare (see MapSourceFilter). */
    fun getResolution(): Double = weight

    /** Position of the item in its map's list (not stored). */
    var index: Int = 0

    /**
     * Fields must be read in the order writeObject writes them: weight, then name, then level.
     */
    override fun readObject(i: Int, reader: ObjectReader) {
        weight = reader.readDouble()
        name = reader.readString()
        level = reader.readInt()
    }

    override fun writeObject(writer: ObjectWriter) {
        writer.writeDouble(weight)
        writer.writeString(name)
        writer.writeInt(level)
    }

    override fun getVersion(): Int {
        return 1
    }
}
