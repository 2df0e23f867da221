/*
 * Holds one ProgressState, version 0, and writes and reads it as a single value.
 */
package o

class ProgressStateHolder : SerializableBase() {
    override fun getVersion(): Int = 0
    var state: ProgressState = ProgressState()

    override fun writeObject(writer: ObjectWriter) {
        writer.writeValue(state)
    }

    override fun readObject(version: Int, reader: ObjectReader) {
        state = reader.readValue(ProgressState::class.java) as ProgressState
    }
}
