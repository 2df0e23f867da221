package o

/**
 * Setting stored as text under [key] (as a number field of the settings stores it), read as a
 * whole number.
 */
class LongPref(key: String, default: String) : StringSetting(key, default) {

    /** Stored value as a whole number; the default's number if it is not one (or 0). */
    fun longValue(): Long =
        resolveValue().trim().toLongOrNull() ?: defaultValue.trim().toLongOrNull() ?: 0L
}
