/*
 * Holds settings for a date-type versioned object: the default time source and whether it updates
 * automatically. It is readable both as XML through Simple XML annotations and through a versioned
 * reader and writer. readObject reads the base fields and the flag, then extra field groups gated
 * by the stored version, so older data still loads. writeObject writes the version 3 layout.
 */
package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Class represents user settings that can be associated with a time value.
 */
@Root(strict = false)
class TimeSettings(
        @field:Element(name = "default", required = false)
        var defaultValue: TimeSource = TimeSource.CURRENT_TIME,

        @field:Element(name = "autoUpdate", required = false)
        var autoUpdate: Boolean = false

) : VersionedObject(fieldType = FieldType.DATE) {

    /**
     * Time type enum.
     */
    enum class TimeSource(
            val nameResId: Int,
            val iconResId: Int
    ) {
        /**
         * Indicate that current time should be used.
         */
        CURRENT_TIME(R.string.current_time, R.drawable.ic_symbol_time),

        /**
         * Indicate that time is not specified.
         */
        NOT_SPECIFIED(R.string.not_specified,
                com.dradenia.locus.core.R.drawable.ic_radiobox_blank)
    }

    override fun readObject(version: Int, reader: ObjectReader) {
        readBaseFields(version, reader)
        autoUpdate = reader.readBoolean()
        if (version > 0) {
            readVersion1Fields(reader)
        }
        if (version >= 2) {
            readVersion2Fields(reader)
        }
        if (version >= 3) {
            // Version 3 adds the default time source, stored as its enum name, with CURRENT_TIME
            // passed as the fallback.
            defaultValue = NumberParser.parseEnum(TimeSource::class.java, reader.readString(),
                    TimeSource.CURRENT_TIME)
        }
    }

    /**
     * Field order must mirror the version 3 path of readObject, or every later field is read
     * misaligned.
     */
    override fun writeObject(writer: ObjectWriter) {
        writeBaseFields(writer)
        writer.writeBoolean(autoUpdate)
        writeVersion1Fields(writer)
        writeVersion2Fields(writer)
        writer.writeString(defaultValue.name)
    }

    override fun getVersion(): Int = 3

    override fun toString(): String {
        return super.toString() + " defaultValue=" + defaultValue +
                ", autoUpdate=" + autoUpdate + ")"
    }

    companion object {

        const val MAX_CAPACITY = 8
    }
}
