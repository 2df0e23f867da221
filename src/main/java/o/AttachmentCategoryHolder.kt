package o

/**
 * Files attached to a point (photos, audio, video, other files), in memory.
 */
class AttachmentCategoryHolder {

    private val files = ArrayList<String>()

    /** Count of the attached files. */
    fun size(): Int = files.size

    /** Attaches the file at [path]. */
    fun add(path: String) {
        if (!files.contains(path)) files.add(path)
    }

    /** Paths of the attached files. */
    fun getFiles(): List<String> = files
}
