package o

/**
 * Icon chosen by the user: [source] is its file name under the point icons' folder
 * ([IconHelper.ICON_FOLDER]).
 */
class SelectedIcon(val source: String) {

    /** The same as [source]. */
    val path: String
        get() = source

    override fun toString(): String = "SelectedIcon [$source]"
}
