/*
 * Adapts a DensityProvider into a MeasureContext: every unit conversion, density, fontScale and
 * isLookahead forwards unchanged to the wrapped user, so results match it exactly.
 */
package o

internal class DelegatingMeasureContext(
    private val user: DensityProvider,
    private val minOffset: CaretState
) : MeasureContext {

    /**
     * The only member not taken from user; it returns the CaretState passed in as minOffset, fixed
     * for the object's lifetime.
     */
    override val caretState: CaretState
        get() = minOffset

    override fun dpToSp(value: Float): Long = user.dpToSp(value)

    override fun dpSizeToSize(size: Long): Long = user.dpSizeToSize(size)

    override fun intToDp(value: Int): Float = user.intToDp(value)

    override fun pxToSp(value: Float): Long = user.pxToSp(value)

    override fun pxToDp(value: Float): Float = user.pxToDp(value)

    override fun roundSpToPx(value: Long): Int = user.roundSpToPx(value)

    override fun spToPx(value: Long): Float = user.spToPx(value)

    override fun spToDp(value: Long): Float = user.spToDp(value)

    override fun sizeToDpSize(size: Long): Long = user.sizeToDpSize(size)

    override val isLookahead: Boolean
        get() = user.isLookahead

    override val density: Float
        get() = user.density

    override fun dpToPx(value: Float): Float = user.dpToPx(value)

    override val fontScale: Float
        get() = user.fontScale

    override fun roundToPx(sp: Float): Int = user.roundToPx(sp)
}
