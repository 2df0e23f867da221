package o

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates observable value holders (Compose snapshot state).
 */
object MutableValues {

    /** Holder of [value]; readers in a composition are recomposed when it changes. */
    fun <T> create(value: T): MutableState<T> = mutableStateOf(value)
}
