package o

/**
 * Label part of a [GeoDataStyle], stored with the style behind the icon part. It holds no values
 * of its own yet: it keeps the place of the label style in the stored form.
 */
class Slot : SerializableBase() {

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
    }

    override fun writeObject(w: ByteWriter) {
    }
}
