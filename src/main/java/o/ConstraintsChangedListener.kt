package o

/**
 * Callback that derives new LayoutConstraints from the current ones and the layout measurements.
 */
interface ConstraintsChangedListener {
    /**
     * Computes new constraints from [constraints], [boxWidth] and [halfHeight].
     *
     * @return new constraints
     */
    fun applyConstraints(constraints: LayoutConstraints, boxWidth: Float, halfHeight: Boolean): LayoutConstraints

    /**
     * Computes new constraints from [canRestore] and [availableSize].
     *
     * @return new constraints
     */
    fun applySize(canRestore: LayoutConstraints, availableSize: LayoutSize.Available): LayoutConstraints
}
