/*
 * Describes one styling rule: a name, a single filter condition, a geometry type, the symbolizers
 * that draw matching features and an enabled flag. The fields map to XML through the annotations,
 * and readObject and writeObject handle a binary stream of the same fields. The accessors select
 * symbolizers by class, and evaluate turns the condition into display text for a given property.
 * readObject must consume fields in exactly the order writeObject emits them.
 */
package o

import o.GeometryType
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.ElementListUnion
import org.simpleframework.xml.ElementUnion
import org.simpleframework.xml.Path

/**
 * In XML the condition sits under a Filter element, and the element name chooses its class; for
 * example BooleanPropertyIsEqualTo becomes a BooleanEqualsCondition. The type field carries no XML
 * annotation.
 */
data class Rule(
    @field:org.simpleframework.xml.Element(name = "Name")
    var name: String = "",

    @field:ElementUnion(
        org.simpleframework.xml.Element(name = "TextPropertyIsLike", type = TextContainsCondition::class),
        org.simpleframework.xml.Element(name = "TextPropertyIsEqualTo", type = TextMatchesCondition::class),
        org.simpleframework.xml.Element(name = "IntegerPropertyIsEqualTo", type = IntegerEqualsCondition::class),
        org.simpleframework.xml.Element(name = "IntegerPropertyIsLessThan", type = IntegerLessThanCondition::class),
        org.simpleframework.xml.Element(name = "IntegerPropertyIsGreaterThan", type = IntegerMoreThanCondition::class),
        org.simpleframework.xml.Element(name = "IntegerPropertyIsBetween", type = IntegerBetweenCondition::class),
        org.simpleframework.xml.Element(name = "DoublePropertyIsEqualTo", type = DoubleEqualsCondition::class),
        org.simpleframework.xml.Element(name = "DoublePropertyIsLessThan", type = DoubleLessThanCondition::class),
        org.simpleframework.xml.Element(name = "DoublePropertyIsGreaterThan", type = DoubleMoreThanCondition::class),
        org.simpleframework.xml.Element(name = "DoublePropertyIsBetween", type = DoubleBetweenCondition::class),
        org.simpleframework.xml.Element(name = "DatePropertyIsGreaterThan", type = DateAfterCondition::class),
        org.simpleframework.xml.Element(name = "DatePropertyIsLessThan", type = DateBeforeCondition::class),
        org.simpleframework.xml.Element(name = "DatePropertyIsBetween", type = DateBetweenCondition::class),
        org.simpleframework.xml.Element(name = "BooleanPropertyIsEqualTo", type = BooleanEqualsCondition::class),
        org.simpleframework.xml.Element(name = "EnumerationPropertyIsEqualTo", type = EnumerationEqualsCondition::class),
        org.simpleframework.xml.Element(name = "GnssQualityPropertyIsEqualTo", type = GnssQualityEqualsCondition::class)
    )
    @field:Path("Filter")
    var condition: Condition = TextContainsCondition(""),

    var type: GeometryType = GeometryType.POINT,

    @field:ElementListUnion(
        ElementList(entry = "PointSymbolizer", inline = true, type = PointSymbolizer::class),
        ElementList(entry = "LineSymbolizer", inline = true, type = LineSymbolizer::class),
        ElementList(entry = "PolygonSymbolizer", inline = true, type = PolygonSymbolizer::class)
    )
    var symbolizers: List<Symbolizer> = mutableListOf(),

    @field:Attribute(name = "enabled")
    var enabled: Boolean = true,
) : Element() {
    companion object {
        const val VERSION: Int = 8
    }

    // Returns the first point symbolizer, or null when the list holds none.
    fun getPointSymbolizers(): PointSymbolizer? {
        return symbolizers.filterIsInstance<PointSymbolizer>().firstOrNull()
    }

    // Returns the last line symbolizer; with two line symbolizers this is the second one, and with
    // none the result is null.
    fun getLineSymbolizers(): LineSymbolizer? {
        return symbolizers.filterIsInstance<LineSymbolizer>().run {
            if (isNotEmpty()) last() else null
        }
    }

    // Returns the first line symbolizer only when exactly two are present; with one, three or none
    // it gives null.
    fun getLineSymbolizerOrNull(): LineSymbolizer? {
        return symbolizers.filterIsInstance<LineSymbolizer>().run {
            if (size == 2) first() else null
        }
    }

    fun getPolygonSymbolizer(): PolygonSymbolizer? {
        return symbolizers.filterIsInstance<PolygonSymbolizer>().firstOrNull()
    }

    // The text comes entirely from the condition, e.g. "attribute equals" with the name and
    // literal for a Boolean condition.
    fun evaluate(propertyName: String): UiText {
        return condition.describe(propertyName)
    }

    // The attribute id comes before the condition in the stream, so it is held in value and
    // applied only after the condition object has been created.
    override fun readObject(version: Int, input: ByteReader) {
        name = input.readString()
        val value = input.readString()
        // The int indexes Condition.getTypes(); when no class is registered for it, the condition
        // payload is skipped and the previous condition is kept.
        Condition.getTypes()[input.readInt()]?.let {
            condition = input.readStorable(it)
            condition.setAttributeId(value)
        } ?: SerializableBase.skip(input) // unknown condition type

        val geometryType = input.readString()
        // The geometry type is stored by enum name, so valueOf throws for a name that GeometryType
        // does not declare.
        type = GeometryType.valueOf(geometryType)
        // The geometry type decides which symbolizer class the list is read as, matching the
        // filtering done in writeObject.
        val symbolizerType = when (type) {
            GeometryType.POINT -> PointSymbolizer::class.java
            GeometryType.MULTIPOINT -> PointSymbolizer::class.java
            GeometryType.LINESTRING -> LineSymbolizer::class.java
            GeometryType.MULTILINESTRING -> LineSymbolizer::class.java
            GeometryType.POLYGON -> PolygonSymbolizer::class.java
            GeometryType.MULTIPOLYGON -> PolygonSymbolizer::class.java
        }
        symbolizers = input.readList(symbolizerType)

        enabled = input.readBoolean()
    }

    override fun writeObject(output: ByteWriter) {
        output.writeString(name)
        // Written in the same order readObject reads: name, attribute id, condition type index,
        // condition body, geometry type, symbolizer list, enabled flag.
        output.writeString(condition.getAttributeId())
        output.writeInt(condition.typeIndex())
        output.writeStorable(condition)

        output.writeString(type.name)
        // Only symbolizers matching the geometry type are written; a POLYGON rule holding a line
        // and a polygon symbolizer stores just the polygon one, so the line one is lost on a round
        // trip.
        output.writeList(
            when (type) {
                GeometryType.POINT -> symbolizers.filterIsInstance<PointSymbolizer>()
                GeometryType.MULTIPOINT -> symbolizers.filterIsInstance<PointSymbolizer>()
                GeometryType.LINESTRING -> symbolizers.filterIsInstance<LineSymbolizer>()
                GeometryType.MULTILINESTRING -> symbolizers.filterIsInstance<LineSymbolizer>()
                GeometryType.POLYGON -> symbolizers.filterIsInstance<PolygonSymbolizer>()
                GeometryType.MULTIPOLYGON -> symbolizers.filterIsInstance<PolygonSymbolizer>()
            }
        )

        output.writeBoolean(enabled)
    }

    override fun getVersion(): Int {
        return 0
    }
}
