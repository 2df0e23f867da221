package o

/**
 * Events about the attributes of a feature, sent over the event bus.
 */
object AttributeEvents {

    /**
     * An enumeration value was picked for the attribute at the given index.
     */
    data class Selected(val attributeIndex: Int, val enumerationId: String)
}
