/*
 * Decides which edit widget an attribute gets from its data type and writes that choice as an
 * "editWidget" node through a NodeExtractor. Implementers supply the type, name, flag and label;
 * the default requestValue and write build on them, so write always reflects the current
 * requestValue.
 */
package o

import app.TextChecks

interface TranslationCapability {
	val dataType: AttributeType
	val name: String?
	val isFlagged: Boolean
	val requestValue: TranslationRequestValue
		get() {
			var result =
				TranslationRequestValue.HIDDEN
			val name = this.name
			// An empty name, the name "rowid" or a flagged attribute always yields HIDDEN,
			// whatever the type.
			if (!TextChecks.isEmpty(name) && name != "rowid" && !this.isFlagged) {
				val type = this.dataType
				when (type) {
					AttributeType.DOUBLE, AttributeType.INTEGER, AttributeType.AUTONUMBERING, AttributeType.STRING -> result =
						TranslationRequestValue.TEXT_EDIT

					AttributeType.BOOLEAN, AttributeType.ENUM -> result =
						TranslationRequestValue.ENUMERATION

					AttributeType.DATE, AttributeType.DATE_ONLY -> result =
						TranslationRequestValue.DATE

					AttributeType.GEOMETRY -> result =
						TranslationRequestValue.HIDDEN

					else -> if (type.isTextual) {
						result =
							TranslationRequestValue.TEXT_EDIT
					} else {
						MethodScanner.PartMap.read("Failed to recognize type " + type.name + ", not implemented yet.")
						result =
							TranslationRequestValue.HIDDEN
					}
				}
			}
			return result
		}
	val label: String?

	fun write(extractor: NodeExtractor) {
		// Nests the nodes editWidget, then config, then Option, and sets the widget's "type"
		// attribute to the label of requestValue.
		extractor.read(
			"editWidget",
			arrayOf("type" to requestValue.label)
		) { extractor.read("config") { extractor.read("Option") } }
	}
}
