package o

import android.os.Looper
import android.util.Log
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.runtime.ParcelableSnapshotMutableState

/**
 * ID of the main thread, or `-1` if there is no main looper.
 */
val mainThreadId: Long = Looper.getMainLooper()?.thread?.id ?: -1L

/**
 * Checker of current thread, chosen by whether a main looper exists.
 */
private val threadChecker = lazy {
    // Chosen once, on first access through lazy. A main looper that appears later does not switch
    // the checker, so the result depends on when this first runs.
    when (Looper.getMainLooper()) {
        null  -> BackgroundChecker
        else -> MainThreadChecker
    }
}

/**
 * Create instance of the [StateHolder] with the given [value].
 *
 * @param value initial value for the state
 * @param policy policy handed to the created state
 */
fun <T> mutableStateOf(
    value: T,
    policy: SnapshotPolicy<T>
): StateHolder<T> = ParcelableSnapshotMutableState(value, policy)

/**
 * Create instance of the [IntStateHolder] with the given [value].
 *
 * @param value initial value for the state
 */
fun mutableIntStateOf(value: Int): IntStateHolder = ParcelableSnapshotMutableIntState(value)

/**
 * Create instance of the [LongStateHolder] with the given [value].
 *
 * @param value initial value for the state
 */
fun mutableLongStateOf(value: Long): LongStateHolder = ParcelableSnapshotMutableLongState(value)

/**
 * Create instance of the [FloatStateHolder] with the given [value].
 *
 * @param value initial value for the state
 */
fun mutableFloatStateOf(value: Float): FloatStateHolder = ParcelableSnapshotMutableFloatState(value)

/**
 * Logs an error under the "ComposeInternal" tag.
 */
fun logError(message: String, throwable: Throwable) {
    // The tag is fixed, so filtering logcat by ComposeInternal shows every entry from here, with
    // the throwable's stack trace.
    Log.e("ComposeInternal", message, throwable)
}
