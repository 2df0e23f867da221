package app

/**
 * An element of a hierarchical path (a folder), shown as a button of a [PathNavigator].
 */
interface PathController {

    /**
     * Full path of the element; a folder's path may end with "/".
     */
    fun getPath(): String

    /**
     * Name shown on the element's button.
     */
    fun getName(): CharSequence

    /**
     * True for an archive (such as a ZIP file), for which the path shows no button.
     */
    fun isArchive(): Boolean

    /**
     * The elements of the path above this one, from the root down to its parent.
     */
    fun children(): List<PathController>
}
