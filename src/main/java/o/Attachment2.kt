package o

/**
 * A file attached to a stored item (a photo, video, audio or other file): where it is, its name,
 * its kind, a description and when it was made.
 */
class Attachment2(
    var url: String = "",
    var name: String? = null,
    var type: Type = Type.OTHER,
    var description: String? = null,
    var created: Long = 0L
) : SerializableBase() {

    /** Kinds of attachments. */
    enum class Type { PHOTO, VIDEO, AUDIO, OTHER }

    /** Path (or address) of the attached file. */
    fun getPath(): String = url

    /** Source an image of the attachment is loaded from: its path. */
    fun getImageSource(): String = url

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        url = r.readString()
        name = r.readString().ifEmpty { null }
        type = Type.values().getOrElse(r.readInt()) { Type.OTHER }
        description = r.readString().ifEmpty { null }
        created = r.readLong()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(url)
        w.writeString(name ?: "")
        w.writeInt(type.ordinal)
        w.writeString(description ?: "")
        w.writeLong(created)
    }
}
