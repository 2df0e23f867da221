package o

/**
 * Files attached to a point (photos, audio, video, other files), in memory; stored as part of
 * the item that holds them (the paths, in order).
 */
class AttachmentCategoryHolder : SerializableBase() {

    private val files = ArrayList<String>()

    /** Count of the attached files. */
    fun size(): Int = files.size

    /** Attaches the file at [path]. */
    fun add(path: String) {
        if (!files.contains(path)) files.add(path)
    }

    /** Paths of the attached files. */
    fun getFiles(): List<String> = files

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        files.clear()
        files.addAll(r.readStringList())
    }

    override fun writeObject(w: ByteWriter) {
        w.writeStringList(files)
    }
}
