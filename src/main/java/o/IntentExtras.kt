package o

import android.content.Intent

/**
 * Typed reads of an intent's extras that other apps send; they may send a flag as a text.
 */
object IntentExtras {

    /**
     * The flag [key] of [intent]: a boolean extra, or a text "true"/"false"; [default] if there
     * is none.
     */
    @JvmStatic
    fun getBoolean(intent: Intent, key: String, default: Boolean): Boolean =
        when (val value = intent.extras?.get(key)) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull() ?: default
            else -> default
        }
}
