/*
 * Stores an item's id, mode, start time, name, flags and title, a list of LogEntry segments, and
 * the extra, width and height values. These are read and written in one fixed order, and which of
 * the later fields are read depends on the stored version.
 */
package o

class ListStyle : SerializableBase() {
    var itemId = 0L
    var mode = -1
    var startTime = 0L
    var name = ""
    var flags = 0
    var title = ""
    var extra = 0L
    var width = 0.0
    var height = 0.0
    var segments: MutableList<LogEntry> =
        ArrayList()

    override fun getVersion(): Int = 2

    fun addSegment(t: LogEntry) {
        segments.add(t)
    }

    override fun readObject(i: Int, r: ObjectReader) {
        itemId = r.readLong()
        mode = r.readInt()
        startTime = r.readLong()
        name = r.readString()
        flags = r.readInt()
        title = r.readString()

        // Version 0 data has no segment list, so segments keeps whatever list it already holds.
        if (i > 0) {
            segments =
                r.readList(
                    LogEntry::class.java
                )
        }

        // These fields exist only from version 2 on; older data leaves them at 0.
        if (i >= 2) {
            extra = r.readLong()
            width = r.readDouble()
            height = r.readDouble()
        }
    }

    override fun writeObject(w: ObjectWriter) {
        w.writeLong(itemId)
        w.writeInt(mode)
        w.writeLong(startTime)
        w.writeString(name)
        w.writeInt(flags)
        w.writeString(title)
        w.writeList(segments)
        w.writeLong(extra)
        w.writeDouble(width)
        w.writeDouble(height)
    }

    companion object
}
