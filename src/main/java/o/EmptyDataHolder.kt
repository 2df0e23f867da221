/*
 * Serializes a fixed payload through a nested version-0 object that writes an empty list, a string
 * and true.
 */
package o

class EmptyDataHolder : SerializableBase() {
    private val content = Content()

    override fun getVersion() = 0

    override fun writeObject(oos: ObjectWriter) {
        oos.writeStorable(content)
    }

    override fun readObject(version: Int, ois: ObjectReader) {
        content.readFrom(ois)
    }

    class Content : SerializableBase() {
        override fun getVersion() = 0

        override fun writeObject(oos: ObjectWriter) {
            oos.writeList(emptyList())
            oos.writeString("")
            oos.writeBoolean(true)
        }

        /**
         * Reading takes nothing from the reader and sets no state.
         */
        override fun readObject(version: Int, ois: ObjectReader) = Unit
    }
}
