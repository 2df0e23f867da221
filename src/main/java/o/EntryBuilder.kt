/*
 * Holds the state that entries of every kind share: a three-bit flags byte, an optional ExtraData
 * record, two optional polyline styles, in-memory tags and timestamps. Subclasses call the
 * protected read and write pairs from their own serialization. Each optional part goes out as a
 * presence boolean followed by the part, so readers must consume the same fields in the same
 * order. The raw getters and setters wrap those pairs in a standalone ByteWriter or ByteReader; on
 * failure they log, then return null or clear the fields. Tags live only in a lazily created
 * Hashtable and are never written.
 */
package o

import java.io.IOException
import java.util.Hashtable
import app.Logger4

abstract class EntryBuilder : Element() {
    enum class Visibility {
        PRIVATE,
        SHARED_URL,
    }

    var style: PolylineStyle? = null
    var highlightStyle: PolylineStyle? = null
    private var flags: Byte = 0
    private var extras: Hashtable<String, Any>? = null
    var track3: ExtraData? = null

    fun isFlag0(): Boolean {
        return flags.toInt() and 1 == 1
    }

    /**
     * True only when both low bits are set: flags 3 gives true, flags 1 gives false.
     */
    fun hasFlags0And1(): Boolean {
        return (flags.toInt() and 1 == 1) && (flags.toInt() shr 1 and 1 == 1)
    }

    fun hasFlags0To2(): Boolean {
        return (flags.toInt() and 1 == 1) && (flags.toInt() shr 1 and 1 == 1) && (flags.toInt() shr 2 and 1 == 1)
    }

    fun setFlag0(x: Boolean) {
        setFlagBit(0, x)
    }

    fun setFlag1(x: Boolean) {
        setFlagBit(1, x)
    }

    fun setFlag2(x: Boolean) {
        setFlagBit(2, x)
    }

    /**
     * Changes bit p alone: for p = 2, setting ORs in 4 and clearing ANDs with the inverse of 4, so
     * flags 7 becomes 3.
     */
    private fun setFlagBit(p: Int, x: Boolean) {
        if (x) {
            flags = (flags.toInt() or (1 shl p)).toByte()
        } else {
            flags = (flags.toInt() and (1 shl p).inv()).toByte()
        }
    }

    /**
     * A false presence flag leaves the current track3 as it is rather than clearing it.
     */
    protected fun readTrack3(r: ByteReader) {
        val x = r.readBoolean()
        if (x) {
            val t3 = ExtraData()
            t3.readFrom(r)
            track3 = t3
        }
    }

    protected fun writeTrack3(w: ByteWriter) {
        // an empty ExtraData is written as absent
        val wh = track3?.takeIf { it.size() > 0 }
            ?.let { t3 ->
                w.writeBoolean(true)
                w.writeStorable(t3)
            }
        if (wh == null) {
            w.writeBoolean(false)
        }
    }

    /**
     * Writes style first, then highlightStyle, each as a presence boolean and the value;
     * readStyles reads them back in this same order.
     */
    protected fun writeStyles(w: ByteWriter) {
        val s = style?.also {
            w.writeBoolean(true)
            w.writeStorable(it)
        }
        if (s == null)
            w.writeBoolean(false)

        val hs = highlightStyle?.also {
            w.writeBoolean(true)
            w.writeStorable(it)
        }
        if (hs == null)
            w.writeBoolean(false)
    }

    protected fun readStyles(r: ByteReader) {
        if (r.readBoolean()) {
            val s = PolylineStyle()
            s.readFrom(r)
            style = s
        }
        if (r.readBoolean()) {
            val hs = PolylineStyle()
            hs.readFrom(r)
            highlightStyle = hs
        }
    }

    // a ExtraData created only for this call is dropped again when f reports no change
    fun withTrack3(f: (ExtraData) -> Boolean): Boolean {
        var isNew = false
        val t3 = track3 ?: ExtraData().also {
            isNew = true
            track3 = it
        }
        // A true result keeps a freshly created ExtraData attached to this entry.
        if (f(t3))
            return true
        if (isNew)
            track3 = null
        return false
    }

    /**
     * Because it goes through withTrack3, a missing ExtraData is created for the check and stays
     * attached only when matchesFlag returns true.
     */
    fun matchTrack3Flag(field: Int, required: Byte): Boolean =
        withTrack3 {
            it.matchesFlag(field, required)
        }

    fun getString(field: Int): String? = track3?.getString(field)

    /** Text of [field] (as [getString]). */
    fun getField(field: Int): String? = getString(field)

    /**
     * Returns the result of matchesString, and a new ExtraData stays attached only when that
     * result is true.
     */
    fun setString(field: Int, value: String?) =
        withTrack3 {
            it.matchesString(field, value)
        }

    fun getBytes(field: Int): ByteArray? = track3?.getBytes(field)

    /**
     * Gives false when there is no ExtraData, as well as when the field reads false.
     */
    fun getBoolean(field: Int): Boolean =
        track3?.getBoolean(field) == true

    @Suppress("unused")
    fun getLabel(field: Int): String? = track3?.getLabel(field)

    var name = ""

    /**
     * Gives the same bytes writeTrack3 writes inside a larger record, so an absent or empty
     * ExtraData yields only the false presence flag; the result is null only when the writer
     * throws IOException.
     */
    fun getExtraDataRaw(): ByteArray? {
        return try {
            val w = ByteWriter()
            writeTrack3(w)
            w.toByteArray()
        } catch (e: IOException) {
            val logger = LogCategory.default
            // The message is formatted only when the default category lets ERROR through.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, "GeoData"), "getExtraDataRaw()")
            }
            null
        }
    }

    /**
     * Any exception, including one from malformed bytes, drops track3 entirely.
     */
    fun setExtraDataRaw(bytes: ByteArray?) {
        try {
            val r = ByteReader(bytes)
            readTrack3(r)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, "GeoData"), "setExtraDataRaw($bytes)")
            }
            track3 = null
        }
    }

    fun getStylesRaw(): ByteArray? {
        return try {
            val w = ByteWriter()
            writeStyles(w)
            w.toByteArray()
        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, "GeoData"), "getStylesRaw()")
            }
            null
        }
    }

    /**
     * On failure both styles are cleared, even one that was read before the error.
     */
    fun setExtraStyle(bytes: ByteArray?) {
        try {
            val r = ByteReader(bytes)
            readStyles(r)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, "GeoData"), "setExtraStyle($bytes)")
            }
            style = null
            highlightStyle = null
        }
    }

    fun getTag(key: String = "default"): Any? {
        return if (key.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, "GeoData"), "getTag($key), invalid key")
            }
            null
        } else {
            extras?.get(key)
        }
    }

    fun getDefaultTag(): Any? {
        return getTag()
    }

    @Suppress("unused")
    fun setTag(value: Any?) {
        setTag("default", value)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setTag(key: String, value: Any?) {
        if (key.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, "GeoData"), "setTag($key), invalid key")
            }
            return
        }
        // Hashtable accepts no null values, so a null value removes the key instead; the table is
        // created only on the first non-null put.
        if (value == null)
            extras?.remove(key)
        else {
            if (extras == null)
                extras = Hashtable()
            extras!![key] = value
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun keys(): Array<String> {
        // Gives an empty array when no tag was ever stored.
        return extras?.keys?.toTypedArray() ?: arrayOf()
    }

    var time = -1L

    var extra = System.currentTimeMillis()

    /**
     * Starts equal to extra, the creation time, because property initializers run in declaration
     * order.
     */
    var modifiedTime = extra

    var flagged = false

    var visibility = Visibility.PRIVATE

    /**
     * Runs after the fields above are initialised and leaves flags at 3, with bits 0 and 1 set and
     * bit 2 clear, so a new entry has hasFlags0And1 true and hasFlags0To2 false.
     */
    init {
        setFlag0(true)
        setFlag1(true)
        setFlag2(false)
    }

    companion object
}
