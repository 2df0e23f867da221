/*
 * Compose snapshot policy deeming values equivalent only when both are the same instance.
 */
package common

import androidx.compose.runtime.SnapshotMutationPolicy

internal object ReferenceEqualityPolicy: SnapshotMutationPolicy<Any?> {
    override fun equivalent(a: Any?, b: Any?): Boolean {
        return a === b
    }

    override fun toString(): String {
        return "ReferentialEqualityPolicy"
    }
}
