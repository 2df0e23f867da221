package o

import java.io.IOException
import java.io.OutputStream

/**
 * Base of the objects stored in the app's binary form. [write] puts the version, the data length
 * and the data that [writeObject] writes; [read] hands the version to [readObject] and skips what
 * an older reader leaves of newer data, so versions may append fields.
 */
abstract class SerializableBase {

    protected abstract fun getVersion(): Int

    protected abstract fun readObject(version: Int, r: ByteReader)

    protected abstract fun writeObject(w: ByteWriter)

    fun read(r: ByteReader) {
        val version = r.readInt()
        val size = r.readInt()
        val start = r.position
        readObject(version, r)
        val left = size - (r.position - start)
        if (left > 0) {
            r.skip(left.toLong())
        }
    }

    fun write(w: ByteWriter) {
        val body = ByteWriter()
        writeObject(body)
        w.writeInt(getVersion())
        w.writeInt(body.size())
        w.writeBytes(body.toByteArray())
    }

    /** Replaces this object's data with the object stored in [bytes]. */
    fun deserialize(bytes: ByteArray?) {
        read(ByteReader(bytes))
    }

    /** The form of [read] that the stored objects call on their parts. */
    fun readFrom(r: ByteReader) = read(r)

    /** The form of [deserialize] that the stored objects call on their parts. */
    fun readFrom(bytes: ByteArray?) = deserialize(bytes)

    /** Same as [deserialize]. */
    fun read(bytes: ByteArray?) = deserialize(bytes)

    /** Same as [deserialize]. */
    fun parse(bytes: ByteArray?) = deserialize(bytes)

    /** The form of [write] that the stored objects call on their parts. */
    fun writeTo(w: ByteWriter) = write(w)

    /** The form of [read] for an object stored as the fields of another. */
    fun readFields(r: ByteReader) = read(r)

    /** The form of [write] for an object stored as the fields of another. */
    fun writeFields(w: ByteWriter) = write(w)

    /**
     * A copy of this object made through its stored form (the class needs a no-argument
     * constructor), or null when the copy can't be read back.
     */
    fun getCopy(): SerializableBase? {
        return try {
            read(javaClass, ByteReader(getAsBytes())) as SerializableBase
        } catch (e: Exception) {
            null
        }
    }

    fun getAsBytes(): ByteArray {
        val w = ByteWriter()
        write(w)
        return w.toByteArray()
    }

    companion object {

        /** Reads one object of [cls], which needs a no-argument constructor. */
        @JvmStatic
        fun <T> read(cls: Class<T>, r: ByteReader): T {
            val item = cls.getDeclaredConstructor().let {
                it.isAccessible = true
                it.newInstance()
            }
            (item as SerializableBase).read(r)
            return item
        }

        /** Reads a list written by [write] or [ByteWriter.writeList]. */
        @JvmStatic
        fun <T> read(cls: Class<T>, bytes: ByteArray?): MutableList<T> {
            return ByteReader(bytes).readList(cls)
        }

        /** Passes over one stored object without reading it. */
        @JvmStatic
        fun skip(r: ByteReader) {
            r.readInt()
            r.skip(r.readInt().toLong())
        }

        @JvmStatic
        fun write(list: List<SerializableBase>?): ByteArray {
            val w = ByteWriter()
            w.writeList(list)
            return w.toByteArray()
        }

        @JvmStatic
        fun write(list: List<SerializableBase>?, out: OutputStream) {
            out.write(write(list))
        }
    }

    /** Replaces this object's values with the ones stored in [bytes]. */
    fun readFromBytes(bytes: ByteArray?) = deserialize(bytes)

    /** Same as [deserialize]; the setter that pairs with [getAsBytes]. */
    @Throws(IOException::class)
    fun setAsBytes(bytes: ByteArray?) = deserialize(bytes)
}
