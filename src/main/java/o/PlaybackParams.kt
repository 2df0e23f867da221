/*
 * Element holding a timestamp (which defaults to creation time), an int code and a track. It is
 * written and read in the same order: long, int, then track.
 */
package o

class PlaybackParams : Element() {

    var timestamp: Long = java.lang.System.currentTimeMillis()

    var code: Int = 10105

    var track: Track? = null

    override fun readObject(version: Int, buffer: ByteReader) {
        timestamp = buffer.readLong()
        code = buffer.readInt()
        val cars = Track()
        cars.read(buffer)
        track = cars
    }

    override fun writeObject(buffer: ByteWriter) {
        buffer.writeLong(timestamp)
        buffer.writeInt(code)
        // The track must be set before writing; if it is null, the !! throws.
        track!!.write(buffer)
    }

    override fun getVersion(): Int {
        return 0
    }
}
