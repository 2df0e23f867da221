/*
 * Holds a container's style values as private constants, set once when the object is first used,
 * and returns them through getters. Colors are ColorTokens keys rather than resolved colors, and
 * elevations are floats from Elevations.
 */
package app

/**
 * Style values of a container: colors, elevations and shape.
 */
internal object ContainerTokens {

    private val CONTAINER_COLOR = ColorTokens.Key.SurfaceVariant
    /**
     * Container, secondary, flat and resting elevations all come from Elevations.base(), so they
     * stay equal unless one of these lines changes.
     */
    private val CONTAINER_ELEVATION = Elevations.base()
    private val CONTAINER_SHAPE = ShapeKey.CornerMedium
    /**
     * Uses the same key as CONTAINER_COLOR, but callers read it through its own getter.
     */
    private val SECONDARY_CONTAINER_COLOR = ColorTokens.Key.SurfaceVariant
    private val SECONDARY_ELEVATION = Elevations.base()
    private val RAISED_ELEVATION = Elevations.raised()
    private val FLAT_ELEVATION = Elevations.base()
    private val LIFTED_ELEVATION = Elevations.lifted()
    private val ACCENT_COLOR = ColorTokens.Key.Primary
    private val ITEM_SIZE = 24.0f.toDp()
    private val RESTING_ELEVATION = Elevations.base()

    public fun containerColor(): ColorTokens.Key = CONTAINER_COLOR

    public fun containerElevation(): Float = CONTAINER_ELEVATION

    public fun containerShape(): ShapeKey = CONTAINER_SHAPE

    public fun secondaryContainerColor(): ColorTokens.Key = SECONDARY_CONTAINER_COLOR

    public fun secondaryElevation(): Float = SECONDARY_ELEVATION

    public fun raisedElevation(): Float = RAISED_ELEVATION

    public fun flatElevation(): Float = FLAT_ELEVATION

    public fun liftedElevation(): Float = LIFTED_ELEVATION

    public fun restingElevation(): Float = RESTING_ELEVATION
}
