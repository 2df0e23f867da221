package o

/**
 * Base of the stored items of the points and tracks database (a point, a track): its id, name,
 * times, read-only and frozen state, kind, and the small values stored with it under numbered keys
 * (parameters such as a point's description or a marker the recorder sets).
 * Subclasses write [writeTimestamps] and [writeBaseFields] in their own data and read them back in
 * the same order.
 */
abstract class RecordBase : Element() {

    /** Which kind of item the stored data describes by default. */
    enum class Kind {
        POINT,
        TRACK,
        ROUTE,
    }

    // The stored values are set both as properties and through setX calls; the property setters
    // carry other JVM names so that the setX functions can stand beside them.
    @set:JvmName("assignId")
    var id: Long = -1L
    @set:JvmName("assignName")
    var name: String = ""
    var timeCreated: Long = System.currentTimeMillis()
    var timeUpdated: Long = timeCreated
    var isReadOnly = false
    @set:JvmName("assignKind")
    var kind: Long = 0L
    @set:JvmName("assignFrozen")
    var isFrozen = false
    @set:JvmName("assignTimeOffset")
    var timeOffset = 0L
    private var defaultKind = Kind.POINT
    private val parameters = LinkedHashMap<Int, String>()

    fun setId(id: Long) {
        this.id = id
    }

    /** Style the record is drawn with, null when it has none of its own. */
    open var style: GeoDataStyle? = null

    /** Style the record is drawn with while highlighted; only points keep one. */
    open fun setHighlightStyle(style: GeoDataStyle?) {}

    /** Sets the time the record was made ([timeCreated]). */
    fun setTimestamp(time: Long) {
        timeCreated = time
    }

    /**
     * Stamps the item with its time: a positive [time] becomes both creation and update time;
     * -1 keeps the times it has.
     */
    fun setPosition(time: Long) {
        if (time > 0) {
            timeCreated = time
            timeUpdated = time
        }
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setKind(kind: Long) {
        this.kind = kind
    }

    fun setFrozen(frozen: Boolean) {
        isFrozen = frozen
    }

    fun setTimeOffset(offset: Long) {
        timeOffset = offset
    }

    fun defaultKind(): Kind = defaultKind

    fun setDefaultKind(kind: Kind) {
        defaultKind = kind
    }

    /** Value stored under [key], or null when none is stored. */
    fun getParameter(key: Int): String? = parameters[key]

    /** Same as [getParameter]. */
    operator fun get(key: Int): String? = getParameter(key)

    /** Stores [value] under [key]; a null or empty value removes the key. */
    fun setParameter(key: Int, value: String?) {
        if (value.isNullOrEmpty()) {
            parameters.remove(key)
        } else {
            parameters[key] = value
        }
    }

    fun hasParameter(key: Int): Boolean = parameters.containsKey(key)

    /** A marker is a parameter that holds a value, such as the index of an attached point. */
    fun setMarker(key: Int, value: String) = setParameter(key, value)

    /** A flag is a parameter that is only present or not. */
    fun setFlag(key: Int) = setParameter(key, "1")

    fun isFlag(key: Int): Boolean = hasParameter(key)

    protected fun readTimestamps(r: ByteReader) {
        timeCreated = r.readLong()
        timeUpdated = r.readLong()
    }

    protected fun writeTimestamps(w: ByteWriter) {
        w.writeLong(timeCreated)
        w.writeLong(timeUpdated)
    }

    protected fun readBaseFields(r: ByteReader) {
        isReadOnly = r.readBoolean()
        parameters.clear()
        val count = r.readInt()
        for (i in 0 until count) {
            val key = r.readInt()
            parameters[key] = r.readString()
        }
    }

    protected fun writeBaseFields(w: ByteWriter) {
        w.writeBoolean(isReadOnly)
        w.writeInt(parameters.size)
        for ((key, value) in parameters) {
            w.writeInt(key)
            w.writeString(value)
        }
    }

    /** Same as [setParameter]: the track code's name for a stored value. */
    fun setAttribute(key: Int, value: String?) = setParameter(key, value)

    /** Same as [getParameter]. */
    fun getAttribute(key: Int): String? = getParameter(key)
}
