package common

/**
 * Events of a drag & drop operation on the main screen.
 */
object DragEvents {

    /**
     * A drag ended.
     */
    class DragEnd
}
