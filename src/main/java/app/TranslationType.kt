package app

/**
 * The type of a [FieldDefinition]'s value.
 */
internal enum class TranslationType {
    STRING
}
