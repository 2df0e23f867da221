/*
 * Adds a composed modifier that keeps a remembered PixelSize in step with measured sizes. The
 * sizes are converted through the current zoom transition duration. The modifier then passes a
 * center lambda and an overlay builder to takeUnlessInstance.
 */
@file:JvmName("Predicate")

package o

fun Modifier.ripple(function: Function): Modifier {
    // When isEnabled reports false, the receiver is returned as is and nothing is composed.
    if (!NestedScrollElement.isEnabled()) return this

    return composed {
        val duration = LocalZoomTransitionDuration.current
        var int = remember {
            mutableStateOf(PixelSize.default())
        }

        val onChange: () -> PointOffset = { centerOf(function, int.value) }
        // Keyed on the state and the duration, so the builder is rebuilt when the composition
        // local's duration changes.
        val write = remember(int, duration) {
            { center: () -> PointOffset ->
                // 490 is the mask of the arguments left at their defaults
                NestedScrollElement.overlay(
                    Modifier.Companion,
                    { center() },
                    null,
                    { size: DimensionSize -> setColorValue(int, duration, size) },
                    0.0f,
                    true,
                    0L,
                    0.0f,
                    0.0f,
                    false,
                    OverlayStyle.Companion.defaultStyle(),
                    490,
                    null
                )
            }
        }
        this.takeUnlessInstance(
            onChange,
            write
        )
    }
}

private fun setColorValue(
    int: MutableState<PixelSize>,
    duration: ZoomTransitionDuration,
    l: DimensionSize
) {
    // Width and height are converted separately through toPixels. They are then written as one new
    // PixelSize, so readers see both change together.
    val write = duration.toPixels(l.width)

    int.value = PixelSize(
        write,
        duration.toPixels(l.height)
    )
}

/**
 * The getter returns false for every Cod.
 */
val Cod.isActive
    get() = false
