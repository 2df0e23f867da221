package o

object CornerPresets {
    private val cornerNone = ShapeFactory.plain()
    private val cornerFull = DefaultShapes.get()
    /**
     * Uniform presets give every corner the same size, from 28 down to 4.
     */
    val corner28 = ShapeFactory.uniform(CornerSizes.of(28f))
    val corner16 = ShapeFactory.uniform(CornerSizes.of(16f))
    val corner12 = ShapeFactory.uniform(CornerSizes.of(12f))
    val corner8 = ShapeFactory.uniform(CornerSizes.of(8f))
    val corner4 = ShapeFactory.uniform(CornerSizes.of(4f))


    /**
     * Top presets round only the first two corner arguments. The last two are zero.
     */
    private val cornerTop28 = ShapeFactory.corners(
        CornerSizes.of(28f),
        CornerSizes.of(28f),
        CornerSizes.of(0f),
        CornerSizes.of(0f)
    )

    private val cornerTop16 = ShapeFactory.corners(
        CornerSizes.of(16f),
        CornerSizes.of(16f),
        CornerSizes.of(0f),
        CornerSizes.of(0f)
    )

    private val cornerTop4 = ShapeFactory.corners(
        CornerSizes.of(4f),
        CornerSizes.of(4f),
        CornerSizes.of(0f),
        CornerSizes.of(0f)
    )

    /**
     * This preset rounds the second and third corner arguments and leaves the first and fourth
     * square.
     */
    private val cornerEnd16 = ShapeFactory.corners(
        CornerSizes.of(0f),
        CornerSizes.of(16f),
        CornerSizes.of(16f),
        CornerSizes.of(0f)
    )
}
