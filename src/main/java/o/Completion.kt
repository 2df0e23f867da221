package o

/**
 * Result of a completed operation.
 */
interface Completion {

    /**
     * Base of the results that hold a value of their own, such as [UriSource].
     */
    abstract class Base : Completion
}
