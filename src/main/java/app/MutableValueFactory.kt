package app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.mutableStateOf

/**
 * Makes the observable holders of single values.
 */
internal object MutableValueFactory {

    /**
     * A new observable holder of [value]; [policy] tells whether a written value is a change and
     * how writes made at the same time are merged.
     */
    fun <T> create(value: T, policy: SnapshotMutationPolicy<T>): MutableState<T> =
        mutableStateOf(value, policy)
}
