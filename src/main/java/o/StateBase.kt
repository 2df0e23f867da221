package o

/**
 * A store of a state of type [S]: the state read first and the current one.
 */
internal abstract class StateBase<S> {
    abstract fun readFirst(): S

    abstract fun current(): S
}
