/*
 * Holds an index and a non-negative scale, written and read in that order as an int then a float.
 */
package o

class Gauge : SerializableBase() {
    var index = -1
    // Negative values are clamped to zero
    var scale = 1.0f
        set(value) {
            field = if (value < 0) 0f else value
        }

    override fun readObject(version: Int, reader: ObjectReader) {
        index = reader.readInt()
        // Going through the setter, a stored negative scale reads back as zero.
        scale = reader.readFloat()
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun writeObject(writer: ObjectWriter) {
        writer.writeInt(index)
        writer.writeFloat(scale)
    }
}
