package o

/**
 * Geocaching data of a point ([Track.eventData]), stored with the point behind a presence flag.
 * It holds no values of its own yet: it keeps the place of the geocache in the stored form.
 */
class EventData : SerializableBase() {

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
    }

    override fun writeObject(w: ByteWriter) {
    }
}
