package common

/**
 * A fragment or dialog fragment of the app that keeps track of its own lifecycle state.
 */
interface LifecycleFragment {

    /** Whether the fragment keeps its content when it is recreated. */
    fun isPersistent(): Boolean
}
