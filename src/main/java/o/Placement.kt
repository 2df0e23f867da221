/*
 * Exposes an index and an enabled flag that only readObject sets, read as an int then two
 * booleans.
 */
package o

class Placement : SerializableBase() {
    var index = -1
        private set
    var enabled = true
        private set
    private var isVisible = true

    override fun readObject(version: Int, reader: ObjectReader) {
        index = reader.readInt()
        enabled = reader.readBoolean()
        isVisible = reader.readBoolean()
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun writeObject(writer: ObjectWriter) {
        //Write nothing
    }
}
