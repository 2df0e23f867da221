package o

/**
 * Builds the log tags of the background-work trackers: a fixed prefix before the class's short
 * name, cut to the 23 characters Android's log accepts.
 */
object Probe {
    private const val TAG_PREFIX = "WM-"
    private const val MAX_TAG_LENGTH = 23
    private const val MAX_PREFIXED_TAG_LENGTH = MAX_TAG_LENGTH - TAG_PREFIX.length

    fun tag(tag: String): String {
        val sb = StringBuilder(MAX_TAG_LENGTH)
        sb.append(TAG_PREFIX)
        if (tag.length >= MAX_PREFIXED_TAG_LENGTH) {
            sb.append(tag.substring(0, MAX_PREFIXED_TAG_LENGTH))
        } else {
            sb.append(tag)
        }
        return sb.toString()
    }
}
