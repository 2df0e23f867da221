package o

import com.dradenia.locus.core.gis.R
import org.simpleframework.xml.Element

/**
 * Provides a test of any integer value larger than the configured reference
 * value.
 */
class IntegerMoreThanCondition(
    value: Int = 0,
) : Condition() {
    /**
     * Reference value the tested values are compared with.
     */
    @field:Element(name = "Literal")
    var value: Int = value
        /**
         * After construction, only readObject changes the reference value.
         */
        private set

    /**
     * Get a human-readable description of the condition for a specific field.
     *
     * fieldName - The field name shown in the description.
     */
    override fun describe(fieldName: String): UiText =
        UiText.Resource(
            R.string.attribute_is_more_than_X_X,
            *arrayOf<UiText.Arg>(UiText.Arg.Text(fieldName), UiText.Arg.Text(value.toString())),
        )

    /**
     * Whether a value supplied to this interface passes the test.
     *
     * value - Value to be tested.
     */
    override fun matches(value: Any?): Boolean =
        (value as? Int)?.let { this.value < it } ?: false

    /**
     * Deserialize from an input stream. Must match writeObject in order and
     * type.
     *
     * input - The input stream from which this object data is read.
     *
     * serialVersion - The serialization version of the object that produced
     * the data.
     */
    override fun readObject(
        serialVersion: Int,
        input: ObjectReader,
    ) {
        this.value = input.readInt()
        // writeObject always writes the extra data, and getVersion returns 1, so only data written
        // at version 0 skips readExtra.
        if (serialVersion > 0) readAttributeId(input)
    }

    /**
     * Serialize to an output stream.
     *
     * output - The output stream on which this object data is written.
     */
    override fun writeObject(output: ObjectWriter) {
        output.writeInt(value)
        writeAttributeId(output)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntegerMoreThanCondition) return false
        return value == other.value
    }

    override fun getVersion(): Int = 1

    override fun hashCode(): Int {
        // The hash is consistent with equals, which compares only the value.
        return value
    }

    override fun toString(): String =
        "IntegerMoreThanCondition(value=$value)"

    companion object {
        const val TYPE_CODE: Int =
            8
    }
}
