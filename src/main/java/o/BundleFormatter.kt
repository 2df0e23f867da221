package o

import android.os.Bundle

/**
 * Readable form of a [Bundle] for the logs: "{key=value, ...}", "null" without a bundle.
 */
object BundleFormatter {

    /** The formatter itself, for callers that ask for an instance. */
    @JvmStatic
    val instance: BundleFormatter
        get() = this

    @JvmStatic
    fun format(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        @Suppress("DEPRECATION")
        return bundle.keySet().joinToString(", ", "{", "}") { key -> "$key=${bundle.get(key)}" }
    }
}
