/*
 * Declares a status entity that can report whether it is enabled, be read, updated or written, and
 * expose several fixed StatusValue properties.
 */
package o

interface StatusEntityDto {

    val isEnabled: Boolean

    fun update(): aYE<StatusKey, StatusValue>

    fun read(): StatusValue

    fun write(): aYE<StatusKey, StatusValue>

    fun write(toComplete: Boolean)

    val customActionResult: StatusValue

    val mediaItem: StatusValue
    val mediaDescription: StatusValue
    val mediaMetadata: StatusValue
    val rating: StatusValue
    val itemReceiver: StatusValue
    val searchResultReceiver: StatusValue
}
