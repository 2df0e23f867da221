package o

/**
 * Events of the list of location sources ([Location]), posted on the app's event bus; the
 * location picker's page reloads its list on both.
 */
object ItemEvents {

    /** The stored sources changed (a source added, removed or hidden). */
    class ItemsChanged

    /** The source [id] was shown or hidden. */
    class Refresh(val id: Long)
}
