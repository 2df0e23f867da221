package app

/**
 * A field of a form: its id, label, the type of its value and whether it is confirmed.
 */
internal interface FieldDefinition {
    val id: String
    val label: String
    val type: TranslationType
    val isConfirmed: Boolean
}
