package o

import android.os.Bundle

/**
 * Helpers for [Bundle]s.
 */
object BundleUtils {

    /** Store [value] under [key] in [bundle]. */
    fun put(bundle: Bundle, key: String, value: Boolean) {
        bundle.putBoolean(key, value)
    }

    /** Store the number [value] under [key] in [bundle]. */
    fun put(bundle: Bundle, key: String, value: Int) {
        bundle.putInt(key, value)
    }
}
