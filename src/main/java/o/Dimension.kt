package o

/**
 * Sizes given in dp, as the icon sizes ([IconSize]) name them.
 */
object Dimension {

    /**
     * Size of [dp] dp.
     */
    @JvmStatic
    fun of(dp: Float): Float = dp

    /**
     * No size given.
     */
    @JvmStatic
    fun unspecified(): Float = Float.NaN
}
