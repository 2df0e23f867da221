package o

import com.dradenia.locus.core.R
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * An element to define a single node that holds a date item.
 */
@Root(strict = false)
class DateField(defaultValue: DefaultType = DefaultType.CURRENT_DATE,
                autoUpdate: Boolean = false
) : FieldDefinition(
        valueType = FieldValueType.DATE_ONLY
) {

    /**
     * Type of available default values.
     */
    enum class DefaultType(private val nameResId: Int, private val iconResId: Int) {

        /**
         * Use current date.
         */
        CURRENT_DATE(R.string.current_date, com.dradenia.locus.core.gis.R.drawable.ic_calendar),

        /**
         * Use nothing and keep it undefined.
         */
        NOT_SPECIFIED(com.dradenia.locus.core.gis.R.string.not_specified, R.drawable.ic_checkbox_blank);

        /**
         * The default is stored by constant name, so renaming CURRENT_DATE or NOT_SPECIFIED breaks
         * reading saved fields; an unrecognised name is read back with the CURRENT_DATE fallback
         * passed to parseEnum.
         */
        fun getNameResId() = nameResId

        /**
         * The two constants take their name and icon resources from different R classes.
         */
        fun getIconResId() = iconResId
    }

    /**
     * Default value to be use.
     */
    @field:Element(name = "default", required = false)
    var defaultValue: DefaultType = defaultValue

    /**
     * If auto update option is available.
     */
    @field:Element(name = "autoUpdate", required = false)
    var autoUpdate: Boolean = autoUpdate

    // METHODS

    /**
     * Method for object to byte[] conversion.
     *
     * @param v current <code>OutputStream</code>
     */
    override fun writeObject(v: ByteWriter) {
        // write base content
        writeBase(v)

        // write object values
        writeExtra(v)

        // write tail
        writeTail(v)

        // write auto update
        v.writeBoolean(autoUpdate)

        // write default value
        v.writeString(defaultValue.name)
    }

    /**
     * Method for object reading from <code>InputStream</code>.
     *
     * @param version version on input stream
     * @param r   current <code>InputStream</code>
     */
    override fun readObject(version: Int, r: ByteReader) {
        // read basic extras
        readBase(version, r)

        // read standard logic
        readExtra(r)

        // read tail
        readTail(r)

        // read auto update value
        autoUpdate = r.readBoolean()

        // read default value
        defaultValue = IntParser
                .parseEnum(DefaultType::class.java, r.readString(), DefaultType.CURRENT_DATE)
    }

    /**
     * Version 2 is passed only to readBase; the remaining fields are always read as written, so
     * writeObject's order of base, extra, tail, autoUpdate and default name must stay in step with
     * readObject.
     */
    override fun getVersion() = 2

    /**
     * Returns a string representation of the object. In general, the
     * `toString` method returns a string that
     * "textually represents" this object. The result should
     * be a concise but informative representation that is easy for a
     * person to read.
     * It is recommended that all subclasses override this method.
     * <p>
     * The `toString` method for class `Object`
     * returns a string consisting of the name of the class of which the
     * object is an instance, the at-sign character `"@"`, and
     * the unsigned hexadecimal representation of the hash code of the
     * object. In other words, this method returns a string equal to the
     * value of:
     * <blockquote>
     * <pre>
     * getClass().getName() + '@' + Integer.toHexString(hashCode());
    </pre> *
    </blockquote> *
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        // Appends the date settings to the base description of the field.
        return "${super.toString()} defaultValue=$defaultValue, autoUpdate=$autoUpdate)"
    }

    companion object {

        const val SIZE = 8
    }
}
