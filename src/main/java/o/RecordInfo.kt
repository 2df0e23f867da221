package o

/**
 * Questions about a stored record's own values.
 */
object RecordInfo {

    /** @return `true` when [record] holds a description that is not empty */
    @JvmStatic
    fun hasDescription(record: RecordBase): Boolean = !Descriptions.of(record).isNullOrEmpty()
}
