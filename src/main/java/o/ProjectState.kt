package o

/**
 * State of a project kept in its project file beside its layers: named values that the app's
 * settings checks compare and update ([SettingsChecker]).
 */
class ProjectState : SerializableBase() {

    private val values = LinkedHashMap<String, String>()

    fun get(key: String): String? = values[key]

    /** Sets [key] to [value]; true when the value changed. */
    fun set(key: String, value: String): Boolean = values.put(key, value) != value

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, r: ByteReader) {
        values.clear()
        val count = r.readInt()
        for (i in 0 until count) {
            val key = r.readString()
            values[key] = r.readString()
        }
    }

    override fun writeObject(w: ByteWriter) {
        w.writeInt(values.size)
        for ((key, value) in values) {
            w.writeString(key)
            w.writeString(value)
        }
    }
}
