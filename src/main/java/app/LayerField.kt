package app

/**
 * One attribute field of a layer as the project export writes it.
 */
interface LayerField {

    /** Column name of the field. */
    val name: String

    /** Label shown for the field, if it has one. */
    val alias: String?

    val isEditable: Boolean
}
