/*
 * Mark describes a drawn mark by its shape, fill and stroke, and it can be serialized in two ways.
 * For XML, the element order is fixed by the Order annotation. For the versioned binary form,
 * writeObject and readObject must handle the fields in the same sequence.
 */
package app

import o.Fill
import o.IntParser
import o.MarkShape
import o.ObjectReader
import o.ObjectWriter
import o.SerializableBase
import o.Stroke
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

@Order(elements = ["WellKnownName", "Fill", "Stroke"])
data class Mark(

	@field:Element(name = "WellKnownName") var wellKnownName: MarkShape = MarkShape.CIRCLE,
	@field:Element(name = "Fill") var fill: Fill = Fill.getDefaults(),
	@field:Element(name = "Stroke") var stroke: Stroke = Stroke.getDefaults()

) : SerializableBase() {

	override fun getVersion() = 1

	override fun readObject(storedVersion: Int, reader: ObjectReader) {
		// CIRCLE is passed as the default shape for the stored string.
		wellKnownName = IntParser.parseEnum(MarkShape::class.java, reader.readString(), MarkShape.CIRCLE)
		fill = reader.readStorable(Fill::class.java)
		stroke = reader.readStorable(Stroke::class.java)
	}

	/**
	 * Fields are written in the order readObject reads them, so reordering either side corrupts
	 * stored data.
	 */
	override fun writeObject(v: ObjectWriter) {
		v.writeString(wellKnownName.name)
		v.writeStorable(fill)
		v.writeStorable(stroke)
	}

	companion object {
		const val SIZE = 8
	}
}
