package o

/**
 * Kinds of list view holders that the list decorations look at.
 */
object ViewHolders {
    /**
     * A view holder next to which no divider is drawn.
     */
    interface UndividedHolder
}
