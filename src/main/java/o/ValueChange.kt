package o

import androidx.compose.runtime.State as ValueSource

/**
 * Value of the [ValueSource] together with an additional flag.
 */
class ValueChange<T>(
    val network: ValueSource<T>?,
    val value: T,
    val flag: Boolean
)
