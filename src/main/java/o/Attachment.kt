package o

/**
 * A file attached to a stored item (a photo, video, audio or other file): where it is, its name,
 * its kind, a description and when it was made.
 */
class Attachment(
    var url: String = "",
    var name: String? = null,
    var type: Type = Type.OTHER,
    var description: String? = null,
    var created: Long = 0L
) : SerializableBase() {

    /** Kinds of attachments. */
    enum class Type {
        PHOTO, VIDEO, AUDIO, OTHER;

        companion object {
            /** Kind of the file named [fileName], by its extension. */
            fun fromValue(fileName: String): Type =
                when (fileName.substringAfterLast('.', "").lowercase()) {
                    "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic" -> PHOTO
                    "mp4", "3gp", "mkv", "webm", "avi", "mov" -> VIDEO
                    "m4a", "mp3", "aac", "ogg", "wav", "amr", "flac" -> AUDIO
                    else -> OTHER
                }
        }
    }

    /** Title shown with the attachment (not stored); without one, its [description]. */
    private var title: String? = null

    /** Absolute path of the file, when known apart from [url]. */
    var filePath: String = ""

    /** Name of the file: [name], else the last part of [url]. */
    val fileName: String
        get() = name?.takeIf { it.isNotEmpty() } ?: url.substringAfterLast('/')

    fun url(): String = url

    fun type(): Type = type

    fun getTitle(): String? = title ?: description

    fun setTitle(value: String?) {
        title = value
    }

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
