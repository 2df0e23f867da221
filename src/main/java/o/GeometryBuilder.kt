/*
 * Wraps a Geometry as an EntryBuilder and runs the optional block once on the new instance, after
 * geometry has been set.
 */
package o

class GeometryBuilder(
    val geometry: Geometry,
    block: ((GeometryBuilder) -> Unit)? = null
) : EntryBuilder() {

    init {
        block?.invoke(this)
    }

    override fun writeObject(writer: ByteWriter) {
        TODO("Not yet implemented")
    }

    override fun readObject(version: Int, reader: ByteReader) {
        TODO("Not yet implemented")
    }

    override fun getVersion(): Int {
        TODO("Not yet implemented")
    }
}
