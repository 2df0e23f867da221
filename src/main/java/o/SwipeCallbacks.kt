package o

/** Callbacks of a list whose rows are moved by dragging them. */
object SwipeCallbacks {

    /** Told of a row dragged from [fromPosition] to [toPosition]; `false` refuses the move. */
    interface Listener {
        fun onMove(fromPosition: Int, toPosition: Int): Boolean
    }
}
