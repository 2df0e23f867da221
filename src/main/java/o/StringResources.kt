package o

/**
 * Texts of the app's string resources.
 */
object StringResources {

    /**
     * Text of the string resource [resId].
     */
    @JvmStatic
    fun get(resId: Int): String = ResourceUtils.getString(resId)

    /**
     * Text of the string resource [resId] (same as [get]).
     */
    @JvmStatic
    fun getString(resId: Int): String = get(resId)

    /**
     * Text of the string resource [resId] with [args] put into its placeholders.
     */
    @JvmStatic
    fun format(resId: Int, vararg args: Any?): String = ResourceUtils.getString(resId, *args)
}
