/*
 * Holds a media track's text fields, offset, scale and hidden flag, and reads them in the same
 * order it writes them.
 */
package o

import java.util.Locale

class MediaTrack : SerializableBase() {
    var offset = 0.0
    var hidden = false
    var scale = 0.0
    var title: String = ""
    var notes: String = ""
    var category: String = ""
    // Drops a leading "waypoint|" prefix, matched case-insensitively
    var description: String = ""
        set(v) {
            field = v.lowercase(Locale.getDefault()).let {
                // The prefix test uses the lowercased copy, but the cut is taken from the original
                // text, so "WayPoint|Peak" becomes "Peak", keeping its case.
                if (it.startsWith("waypoint|", false)) v.substring(9) else v
            }
        }
    var tag: String = ""

    override fun readObject(version: Int, reader: ObjectReader) {
        title = reader.readString()
        notes = reader.readString()
        category = reader.readString()
        // Assigning through the setter strips the prefix from stored data too.
        description = reader.readString()
        tag = reader.readString()
        offset = reader.readDouble()
        scale = reader.readDouble()
        // Version 0 data has no hidden flag, so it stays false. Version 1 writes always include
        // it.
        if (version > 0) {
            hidden = reader.readBoolean()
        }
    }

    override fun getVersion(): Int {
        return 1
    }

    override fun writeObject(writer: ObjectWriter) {
        writer.writeString(title)
        writer.writeString(notes)
        writer.writeString(category)
        writer.writeString(description)
        writer.writeString(tag)
        writer.writeDouble(offset)
        writer.writeDouble(scale)
        writer.writeBoolean(hidden)
    }

    companion object
}
