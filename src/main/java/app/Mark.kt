package app

import o.MarkShape
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

/**
 * The annotation fixes the XML element sequence, matching the read and write order below.
 */
@Order(elements = ["WellKnownName", "Fill", "Stroke"])
data class Mark(

	@field:Element(name = "WellKnownName") var wellKnownName: MarkShape = MarkShape.CIRCLE,
	@field:Element(name = "Fill") var fill: Fill = Fill.DEFAULT.createDefault(),
	@field:Element(name = "Stroke") var stroke: Stroke = Stroke.DEFAULT.createDefault()

) : VersionedObject() {

	override fun getVersion(): Int = 1

	/**
	 * Fields are read in the same order writeObject writes them; reordering either side breaks
	 * previously stored data.
	 */
	override fun readObject(storedVersion: Int, reader: ObjectReader) {
		// A stored name matching no constant falls back to CIRCLE.
		wellKnownName = NumberParser.INSTANCE.enumOrDefault(MarkShape::class.java, reader.readString(), MarkShape.CIRCLE)
		fill = reader.readStorable(Fill::class.java) as Fill
		stroke = reader.readStorable(Stroke::class.java)as Stroke
	}

	override fun writeObject(v: ObjectWriter) {
		v.writeString(wellKnownName.name)
		v.writeStorable(fill)
		v.writeStorable(stroke)
	}

	companion object {
		const val SIZE = 8
	}
}
