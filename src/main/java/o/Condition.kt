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
                2 to NumberEqualsCondition::class.java,
                3 to NumberLessThanCondition::class.java,
                4 to NumberMoreThanCondition::class.java,
                5 to NumberBetweenCondition::class.java,
                6 to CompareEqualsCondition::class.java,
                7 to CompareLessThanCondition::class.java,
                8 to CompareMoreThanCondition::class.java,
                9 to CompareBetweenCondition::class.java,
                10 to TimeAfterCondition::class.java,
                11 to TimeBeforeCondition::class.java,
                12 to TimeBetweenCondition::class.java,
                13 to PlainCondition::class.java,
                14 to GenericCondition::class.java,
                15 to CustomCondition::class.java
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
            is NumberEqualsCondition -> NumberFilter.Mode.EQUALS
            is NumberLessThanCondition -> NumberFilter.Mode.LESS_THAN
            is NumberMoreThanCondition -> NumberFilter.Mode.MORE_THAN
            is NumberBetweenCondition -> NumberFilter.Mode.BETWEEN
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
            is CompareEqualsCondition -> NumberFilter.Mode.EQUALS
            is CompareLessThanCondition -> NumberFilter.Mode.LESS_THAN
            is CompareMoreThanCondition -> NumberFilter.Mode.MORE_THAN
            is CompareBetweenCondition -> NumberFilter.Mode.BETWEEN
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
            is TimeAfterCondition -> TimeFilter.Mode.AFTER
            is TimeBeforeCondition -> TimeFilter.Mode.BEFORE
            is TimeBetweenCondition -> TimeFilter.Mode.BETWEEN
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
     * Create condition with filled content.
     *
     * @param text content of condition
     * @return created condition
     */
    abstract fun createCondition(text: String): ConditionResult
}
