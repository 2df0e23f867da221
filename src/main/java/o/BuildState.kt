package o

/**
 * A switch of the build (beta, debug, private build), as the build's flags class gives it.
 */
interface BuildState {
    /** True when the build has this state. */
    fun active(): Boolean
}
