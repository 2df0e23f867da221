package o

/**
 * One entry of the recently used locations ([RecentlyUsedLocations]): the place ([track]), the
 * action it was used by ([type]) and when ([time]).
 */
class RecentLocationItem : SerializableBase() {

    /** When the place was used, in ms. */
    var time: Long = 0L

    /** ID of the action the place was used by. */
    var type: Int = 0

    /** The place. */
    var track: ProfileRecord? = null

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        time = r.readLong()
        type = r.readInt()
        track = r.readStorable(ProfileRecord::class.java)
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(time)
        w.writeInt(type)
        track!!.write(w)
    }
}
