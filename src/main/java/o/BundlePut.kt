package o

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * Put [value] of any type a Bundle can hold under [key] (an unsupported type throws
 * IllegalArgumentException).
 */
fun Bundle.put(key: String, value: Any?) {
    putAll(bundleOf(key to value))
}
