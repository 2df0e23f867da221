package o

/**
 * Screen measures that the navigation menu (NavigationMenuDialog) asks by this class's name
 * (`Class.forName("o.ıĸ")`): whether the screen is a large one and dp in pixels.
 */
object ıĸ {

    /** The screen is large (its smallest width is 600 dp or more). */
    @JvmStatic
    fun ı(): Boolean = AppContext.context.resources.configuration.smallestScreenWidthDp >= 600

    /** [value] dp in pixels of the screen. */
    @JvmStatic
    fun ǃ(value: Float): Float = value * AppContext.context.resources.displayMetrics.density
}
