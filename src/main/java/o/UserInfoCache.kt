package o

/**
 * The user information last received from a sign-in service, kept for the debug log.
 */
object UserInfoCache {

    /** The last user information saved, or `null`. */
    @Volatile
    var last: ValueMap? = null
        private set

    /** Keep [info] as the last user information received. */
    fun save(info: ValueMap?) {
        last = info
    }
}
