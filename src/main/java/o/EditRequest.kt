package o

/**
 * Request to the point editor: the point to edit and whether it is a new one.
 */
class EditRequest(val record: ProfileRecord) {

    /** `true` for a point that is not stored yet */
    var isNew: Boolean = false
}
