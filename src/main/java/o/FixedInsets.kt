package o

/**
 * Insets transform that combines given insets with fixed ones.
 */
private class FixedInsets(
        /**
         * Fixed insets to combine with.
         */
        private val insets: InsetValues
) : InsetsTransform() {

    override fun transform(insets: InsetValues): InsetValues {
        // The fixed insets are passed first and the incoming ones second.
        return InsetsUtils.combine(this.insets, insets)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FixedInsets) {
            return false
        }
        // Equality depends only on the fixed insets, which matches hashCode below.
        return other.insets == insets
    }

    override fun hashCode(): Int {
        return insets.hashCode()
    }
}
