package o

/**
 * [SizePolicy] that takes the largest bounded size and places no content.
 */
internal object ConsumedRating : SizePolicy {

    /**
     * Uses the maximum of each bounded dimension of [l], otherwise zero.
     */
    override fun rate(rated: SizeScope, list: List<SizedElement>, l: Long): SizeResult {
        // An unbounded dimension has no usable maximum, so it falls back to zero; a bounded one
        // takes its full maximum.
        val width: Int = if (SizeConstraints.hasBoundedWidth(l)) {
            SizeConstraints.maxWidth(l)
        } else 0

        val height: Int = if (SizeConstraints.hasBoundedHeight(l)) {
            SizeConstraints.maxHeight(l)
        } else 0

        // result without any content
        return rated.createResult(width, height) { }
    }
}
