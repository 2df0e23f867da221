package o

/**
 * A holder of the listener that a click is handed to.
 */
internal abstract class ChildIndexBase {

    /** The listener this holder stands for. */
    abstract fun listener(): SearchListener
}
