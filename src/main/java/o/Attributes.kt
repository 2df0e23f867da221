/*
 * Holds one row of attribute values, one slot per schema column, in an array sized from the schema
 * at construction. The init block seeds each non-null schema attribute with a default (booleans as
 * 1 or 0, time and date columns as now or the epoch). reset clears chosen columns back to null,
 * and setNowForTimestamps and fill stamp timestamps and receiver readings into matching columns.
 * Reads and writes go through getValue and setValue, which check the index against the array. The
 * geometry and JSON views reach their columns through the schema's indices.
 */
package o

import java.util.Date

class Attributes(private val schema: Schema) {
    /**
     * Slot i holds the value of schema column i; the length is fixed when the row is constructed.
     */
    private val values: Array<Any?> = arrayOfNulls(schema.size())
    /**
     * Stays -1 until setPosition is called; reset puts it back to -1.
     */
    private var position: Long = -1

    init {
        for (index in 0 until schema.size()) {
            val attribute = schema[index]

            // Null attributes leave their slot null, as do attribute kinds not matched by the when
            // below.
            if (attribute.isNull) {
                continue
            }

            when (attribute) {
                is StringAttribute -> {
                    setValue(index, attribute.value)
                }
                is BooleanAttribute -> {
                    // Booleans are stored as Int: a true attribute becomes 1 and a false one 0.
                    setValue(index, if (attribute.isTrue) 1 else 0)
                }
                is IntAttribute -> {
                    setValue(index, attribute.value)
                }
                is TimeAttribute -> {
                    // CURRENT_TIME takes the clock at construction; any other type gets Date(0),
                    // the epoch. The date branch below follows the same rule.
                    setValue(index, (if (attribute.type === TimeAttribute.TimeType.CURRENT_TIME) Date() else Date(0)))
                }
                is DateAttribute -> {
                    setValue(index, if (attribute.type === DateAttribute.DateType.CURRENT_DATE) Date() else Date(0))
                }
            }
        }
    }

    fun setPosition(position: Long) {
        this.position = position
    }

    fun getPosition(): Long = position

    fun size(): Int {
        return values.size
    }

    /**
     * Reads give null when the geometry slot holds anything other than a Geometry; writes go
     * through setValue and share its index check.
     */
    var currentGeometry: Geometry?
        get() = values[schema.geometryIndex()] as? Geometry
        set(geometry) {
            setValue(schema.geometryIndex(), geometry)
        }

    /**
     * Parses the JSON column's text on every access, so edits to the returned array are not stored
     * back. An index outside the array, or a parse that returns null, gives an empty array. The
     * slot is cast to String?, so a non-string value there throws ClassCastException.
     */
    val currentJson: JsonArray
        get() = if (schema.jsonIndex() >= 0 && schema.jsonIndex() < values.size)
            JsonArrayParser.parse(values[schema.jsonIndex()] as String?) ?: JsonArray()
        else
            JsonArray()

    /**
     * Any index outside the array, negative ones included, returns null instead of throwing.
     */
    fun getValue(index: Int): Any? = when {
        index in 0 until values.size -> values[index]
        else -> null
    }

    /**
     * For an out-of-range index the message goes to fail and the array is not written.
     */
    fun setValue(index: Int, value: Any?) {
        when (index) {
            in 0 until values.size -> values[index] = value
            else -> fail("setAttribute($index, $value), unable to set new attribute, invalid index")
        }
    }

    /**
     * Converts text to the column's valueClass. For an Int column "42" is stored as 42, and for a
     * Date column "1000" becomes Date(1000), milliseconds after the epoch. An unknown class only
     * logs a warning and leaves the slot as it was.
     */
    fun setValueTyped(index: Int, value: String) {
        when (index) {
            in 0 until values.size -> {
                val type: Class<*> = schema.column(index).valueClass
                when {
                    type == Date::class.java -> values[index] = Date(ValueParser.parseLong(value))
                    type == Double::class.javaPrimitiveType -> values[index] = ValueParser.parseDouble(value)
                    type == Int::class.javaPrimitiveType -> values[index] = ValueParser.parseInt(value)
                    type == String::class.java -> values[index] = value
                    else -> Logger.Globals.bye.warn {
                        "setAttributeTyped($index, $value), unknown attribute type"
                    }
                }
            }
            else -> fail("setAttributeTyped($index, $value), unable to set new attribute, invalid index")
        }
    }

    // Missing values, empty text and an empty JSON array in the JSON column count as equal
    fun sameAs(values: Attributes?): Boolean {
        // A null argument, or a row of a different length, is never equal.
        if (values == null || size() != values.size()) {
            return false
        }

        // i is advanced on every pass, including each continue path, so it always equals n.
        var i = 0
        for (n in 0 until size()) {
            val value = getValue(i)
            val value1 = values.getValue(i)

            // Two nulls match without further checks.
            if (value != null || value1 != null) {
                if (value == null || value1 == null || value != value1) {
                    // This equivalence holds both ways: one side null, the other side the
                    // serialized empty array.
                    if (i == schema.jsonIndex() && ((value == null && value1 == JsonArray().toJsonString()) ||
                                    (value1 == null && value == JsonArray().toJsonString()))) {
                        i++
                        continue
                    }

                    // For a null value toString() gives "null", not empty text, so this matches
                    // only a non-null empty value, for example "" against null.
                    if (value.toString().isEmpty() && value1 == null) {
                        i++
                        continue
                    }

                    if (value1.toString().isEmpty() && value == null) {
                        i++
                        continue
                    }

                    return false
                }
            }
            i++
        }

        return true
    }

    /**
     * Only the geometry, the JSON column, and columns whose type is autonumbering, default or
     * nullable are cleared; other columns keep their values.
     */
    fun reset() {
        position = -1
        // Goes through setValue at the schema's geometry index, so that index has to lie inside
        // the array.
        currentGeometry = null

        for (index in 0 until schema.size()) {
            val attribute = schema[index]
            if (index == schema.jsonIndex()) {
                setValue(index, null)
            } else if (attribute.type === AttributeType.AUTONUMBERING) {
                setValue(index, null)
            } else if (attribute.type.isDefault) {
                setValue(index, null)
            } else if (attribute.type.isNullable) {
                setValue(index, null)
            }
        }
    }

    /**
     * Returns (index, attribute) pairs in schema order so callers can write by index.
     */
    private fun attributesWhere(predicate: (Attribute) -> Boolean): List<Pair<Int, Attribute>> {
        return (0 until schema.size())
                .map { it to schema[it] }
                .filter { predicate(it.second) }
    }

    /**
     * Each auto-updating time or date column gets its own new Date() at the moment it is written.
     */
    fun setNowForTimestamps() {
        attributesWhere { (it as? TimeAttribute)?.isAutoUpdate == true || (it as? DateAttribute)?.isAutoUpdate == true }
                .forEach { cp -> setValue(cp.first, Date()) }
    }

    /**
     * Every default-type column is overwritten: the listed GNSS, accuracy, project and layer types
     * take the receiver's current reading, and any other default type is set to null.
     */
    fun fill(receiver: Receiver) {
        attributesWhere { it.type.isDefault }
                .forEach { pair ->
                    setValue(pair.first, when (pair.second.type) {
                        AttributeType.GNSS_QUALITY2 -> {
                            receiver.quality
                        }
                        AttributeType.GNSS_WORST_QUALITY -> {
                            receiver.worstQuality
                        }
                        AttributeType.GNSS_BEST_QUALITY -> {
                            receiver.bestQuality
                        }
                        AttributeType.GNSS_NUM_OF_SATS -> {
                            receiver.satellites
                        }
                        AttributeType.GNSS_HDOP -> {
                            receiver.hdop
                        }
                        AttributeType.GNSS_PDOP -> {
                            receiver.pdop
                        }
                        AttributeType.GNSS_MAXIMAL_PDOP -> {
                            receiver.maxPdop
                        }
                        AttributeType.GNSS_VDOP -> {
                            receiver.vdop
                        }
                        AttributeType.ACCURACY_HOR_MIN -> {
                            receiver.horMin
                        }
                        AttributeType.ACCURACY_HOR_MAX -> {
                            receiver.horMax
                        }
                        AttributeType.ACCURACY_HOR_AVG -> {
                            receiver.horAvg
                        }
                        AttributeType.ACCURACY_VER_MIN -> {
                            receiver.verMin
                        }
                        AttributeType.ACCURACY_VER_MAX -> {
                            receiver.verMax
                        }
                        AttributeType.ACCURACY_VER_AVG -> {
                            receiver.verAvg
                        }
                        AttributeType.PROJECT_NAME -> {
                            receiver.projectName
                        }
                        AttributeType.LAYER_NAME -> {
                            receiver.layerName
                        }
                        else -> null
                    })
                }
    }

    companion object
}
