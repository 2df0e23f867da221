package app

/**
 * Text field with fixed id and label.
 * @param _id id of the text object
 * @param _label label of the text object
 */
internal class TextField(
    /**
     * Id of text
     */
    private val _id: String,

    /**
     * Label of text
     */
    private val _label: String
) : FieldDefinition {
    override val id: String
        get() = _id

    override val label: String
        get() = _label

    override val type: TranslationType
        get() = TranslationType.STRING

    /**
     * Always false, so a text field never reports itself as confirmed, whatever its id or label.
     */
    override val isConfirmed: Boolean
        get() = false
}
