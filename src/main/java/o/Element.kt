package o

/**
 * A [SerializableBase] that is written as a part of other stored objects.
 */
abstract class Element : SerializableBase() {

    companion object {

        @JvmStatic
        fun <T> read(cls: Class<T>, bytes: ByteArray?): MutableList<T> = SerializableBase.read(cls, bytes)

        @JvmStatic
        fun skipObject(r: ByteReader) = SerializableBase.skip(r)
    }
}
