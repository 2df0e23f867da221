package o

import android.util.Log

/**
 * Writes the text to the log as a warning.
 */
fun String.logWarning() {
    Log.w("Locus", this)
}
