package o

/**
 * Basic add-on of the application.
 *
 * @param name name of the add-on
 */
abstract class Addon(val name: String)

/** Add-on with the actions. */
class ActionAddon : Addon("action")

/** Base add-on. */
class BaseAddon : Addon("base")

/** Add-on of the delegates. */
class DelegateAddon : Addon("delegate")
