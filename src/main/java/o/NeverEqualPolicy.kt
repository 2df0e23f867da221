package o

import androidx.compose.runtime.SnapshotMutationPolicy

/**
 * A [MutationPolicy] which reports objects as never equivalent.
 *
 * This has the effect of assuming that every object written is a new value.
 */
internal object NeverEqualPolicy : SnapshotMutationPolicy<Any> {
    /**
     * Always false, so rewriting even the same instance counts as a change.
     */
    override fun equivalent(a: Any, b: Any): Boolean = false

    override fun toString() = "NeverEqualPolicy"
}
