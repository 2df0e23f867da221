package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The value of this flow as compose state that the screen can also write.
 */
@Composable
fun <T> MutableStateFlow<T>.collectAsMutableState(): MutableState<T> {
    val state = collectAsState()
    return remember(this, state) { WritableState({ state.value }, { value = it }) }
}

/**
 * Compose state read and written through [read] and [write]; the caller recomposes on changes.
 */
internal class WritableState<T>(private val read: () -> T, private val write: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = read()
        set(v) = write(v)

    override fun component1(): T = value

    override fun component2(): (T) -> Unit = { value = it }
}
