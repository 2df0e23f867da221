package common

/**
 * Two values count as equivalent only when they are the same instance.
 */
internal object ReferenceEqualityPolicy: MutationPolicy<Any?> {
    override fun isEquivalent(a: Any?, b: Any?): Boolean {
        return a === b
    }

    override fun toString(): String {
        return "ReferentialEqualityPolicy"
    }
}
