package o

/**
 * The accessibility text of an item, as given by a [ContentDescriptionProvider].
 */
@JvmInline
value class ContentDescription(val text: CharSequence)
