package o

/**
 * One source of the location sources list ([Location]): a fixed source carries only its ID, a
 * custom source also a stored place ([track]) with its name and icon.
 */
class SourceData(var id: Long = 0L) : SerializableBase() {

    var name: String = ""
    var iconKey: String? = null
    var track: Track? = null
    private var enabled: Boolean = true

    /** A custom source of the place [track], under a new ID. */
    constructor(track: Track, name: String) : this(System.currentTimeMillis()) {
        this.track = track
        this.name = name
    }

    fun isEnabled(): Boolean = enabled

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        id = r.readLong()
        name = r.readString()
        iconKey = r.readString().takeIf { it.isNotEmpty() }
        enabled = r.readBoolean()
        track = if (r.readBoolean()) r.readStorable(Track::class.java) else null
    }

    override fun writeObject(w: ByteWriter) {
        w.writeLong(id)
        w.writeString(name)
        w.writeString(iconKey ?: "")
        w.writeBoolean(enabled)
        w.writeBoolean(track != null)
        track?.let { w.writeStorable(it) }
    }
}
