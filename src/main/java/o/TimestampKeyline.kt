package o

import androidx.compose.runtime.State as Keyline

/**
 * Keyline which returns a timestamp
 */
interface TimestampKeyline : Keyline<Long> {

    /**
     * Timestamp value
     */
    val timestamp: Long
}
