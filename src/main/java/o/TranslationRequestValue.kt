/*
 * Lists the edit widget kinds, each carrying the type string that write emits.
 */
package o

enum class TranslationRequestValue(private val value: String) {
	TEXT_EDIT("TextEdit"),
	CHECK_BOX("CheckBox"),
	DATE("DateTime"),
	ENUMERATION("ValueMap"),
	HIDDEN("Hidden");

	val label: String
		get() = value
}
