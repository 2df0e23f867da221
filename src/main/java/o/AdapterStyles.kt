package o

/** Row layouts of lists of maps. */
object AdapterStyles {

    /** The row layout [style] for the current screen: the same two-line row on every screen. */
    fun adjust(style: Int): Int = style
}
