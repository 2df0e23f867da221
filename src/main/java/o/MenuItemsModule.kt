package o

/**
 * A set of menu actions of the app: [registerItems] puts them into [MenuRegistry] under their
 * IDs. The application registers its module once, at its start.
 */
abstract class MenuItemsModule {

    /** Register the actions of the module in [MenuRegistry]. */
    abstract fun registerItems()
}
