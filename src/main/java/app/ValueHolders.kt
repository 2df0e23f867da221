/*
 * Helpers for Compose snapshot state: a mutable value whose mutation policy defaults to structural
 * equality, empty or prefilled snapshot lists, an empty snapshot map, and a remembered state.
 */
package app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy as ValuePolicy
import androidx.compose.runtime.State as ReadableValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList as ValueList
import androidx.compose.runtime.snapshots.SnapshotStateMap as ValueMap
import androidx.compose.runtime.structuralEqualityPolicy as defaultPolicy

fun <T> toUpdater(value: T, policy: ValuePolicy<T> = defaultPolicy()): MutableState<T> {
    return MutableValueFactory.create(value, policy)
}

/** Creates a new empty [ValueList]. */
fun <T> newResponseStatus(): ValueList<T> = ValueList()

/** Creates a new [ValueList] filled with the given elements. */
fun <T> responseStatusOf(vararg elements: T): ValueList<T> = ValueList<T>().apply { addAll(elements.asList()) }

/** Creates a new empty [ValueMap]. */
fun <K, V> newIdMap(): ValueMap<K, V> = ValueMap()

@Composable
fun <T> rememberKeyline(data: T): ReadableValue<T> {
    // The holder is created once per composition position. The value is then overwritten with the
    // latest argument on each recomposition, and under structural equality an equal value does not
    // count as a change.
    return remember { toUpdater(data) }.apply { value = data }
}
