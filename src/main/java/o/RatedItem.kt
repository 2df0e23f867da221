package o

class RatedItem() : SerializableBase() {
    var weight: Double = 0.0
    var level: Int = 0
    var name: String = ""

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
