package o

import org.simpleframework.xml.Element

/**
 * Single condition on attribute.
 */
abstract class Condition : SerializableBase {

    companion object {
        /**
         * Kept as declared. getTypes() returns keys up to 15.
         */
        const val MAX_TYPE = 8

        /**
         * List of all registered conditions.
         */
        fun getTypes(): Map<Int, Class<out Condition>> {
            // A new map is built on every call. typeIndex() depends on these keys, so changing a
            // key changes the index reported for that class.
            return mapOf(
                0 to TextContainsCondition::class.java,
                1 to TextMatchesCondition::class.java,
                2 to IntegerEqualsCondition::class.java,
                3 to IntegerLessThanCondition::class.java,
                4 to IntegerMoreThanCondition::class.java,
                5 to IntegerBetweenCondition::class.java,
                6 to DoubleEqualsCondition::class.java,
                7 to DoubleLessThanCondition::class.java,
                8 to DoubleMoreThanCondition::class.java,
                9 to DoubleBetweenCondition::class.java,
                10 to DateAfterCondition::class.java,
                11 to DateBeforeCondition::class.java,
                12 to DateBetweenCondition::class.java,
                13 to BooleanEqualsCondition::class.java,
                14 to EnumerationEqualsCondition::class.java,
                15 to GnssQualityEqualsCondition::class.java
            )
        }
    }

    /**
     * The XML element is named "PropertyName" no matter what the field is called.
     */
    @Element(name = "PropertyName")
    private var attributeId: String = ""

    /**
     * Constructor.
     *
     * @param attributeId key of attribute
     */
    protected constructor(attributeId: String = "") {
        this.attributeId = attributeId
    }

    /**
     * Set attribute id which is used for condition.
     *
     * @param attributeId key of parameter
     */
    fun setAttributeId(attributeId: String) {
        this.attributeId = attributeId
    }

    /**
     * The attribute for which condition is set.
     *
     * @return identifier
     */
    fun getAttributeId(): String {
        return attributeId
    }

    /**
     * Load attribute id from given reader.
     *
     * @param r reader we will load data on
     */
    fun readAttributeId(r: ByteReader) {
        // This must read in the same format and order that writeAttributeId() writes.
        attributeId = r.readString()
    }

    /**
     * Write attribute id to given writer.
     *
     * @param w writer we provide data through
     */
    fun writeAttributeId(w: ByteWriter) {
        w.writeString(attributeId)
    }

    /**
     * Get type of this condition. Each condition type has own unique index.
     *
     * @return condition type
     */
    fun typeIndex(): Int {
        // single() needs an exact class match. A class missing from the map, or listed twice,
        // throws. An unregistered subclass of a listed class also throws, even though the `is`
        // checks below would accept it.
        return getTypes().entries.single {
            it.value == this::class.java
        }.key
    }

    /**
     * Get basic match type based on current condition type.
     *
     * @return related basic type, or `null` if not yet defined
     */
    fun matchType(): TextFilter.Mode? {
        // `is` also matches subclasses, unlike typeIndex(), which needs the exact class.
        return when (this) {
            is TextContainsCondition -> TextFilter.Mode.CONTAINS
            is TextMatchesCondition -> TextFilter.Mode.MATCHES
            else -> null
        }
    }

    /**
     * Get equality type based on current condition type.
     *
     * @return related basic type, or `null` if not yet defined
     */
    fun equalityType(): NumberFilter.Mode? {
        return when (this) {
            is IntegerEqualsCondition -> NumberFilter.Mode.EQUALS
            is IntegerLessThanCondition -> NumberFilter.Mode.LESS_THAN
            is IntegerMoreThanCondition -> NumberFilter.Mode.MORE_THAN
            is IntegerBetweenCondition -> NumberFilter.Mode.BETWEEN
            else -> null
        }
    }

    /**
     * Get comparison type based on current condition type.
     *
     * @return related basic type, or `null` if not yet defined
     */
    fun comparisonType(): NumberFilter.Mode? {
        return when (this) {
            is DoubleEqualsCondition -> NumberFilter.Mode.EQUALS
            is DoubleLessThanCondition -> NumberFilter.Mode.LESS_THAN
            is DoubleMoreThanCondition -> NumberFilter.Mode.MORE_THAN
            is DoubleBetweenCondition -> NumberFilter.Mode.BETWEEN
            else -> null
        }
    }

    /**
     * Get range type based on current condition type.
     *
     * @return related basic type, or `null` if not yet defined
     */
    fun rangeType(): TimeFilter.Mode? {
        return when (this) {
            is DateAfterCondition -> TimeFilter.Mode.AFTER
            is DateBeforeCondition -> TimeFilter.Mode.BEFORE
            is DateBetweenCondition -> TimeFilter.Mode.BETWEEN
            else -> null
        }
    }

    /**
     * Test on this condition.
     *
     * @param value value we want to compare
     * @return `true` if given value fulfills condition
     */
    abstract fun matches(value: Any?): Boolean

    /**
     * Text describing this condition on the attribute of the given name.
     *
     * @param name name of the attribute
     * @return description of the condition
     */
    abstract fun describe(name: String): UiText
}
