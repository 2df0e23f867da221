package o

/**
 * How an [ErrorResultFactory] reports its errors.
 */
internal sealed class ErrorMode {

    /**
     * The plain way: the error is shown as the [ErrorResult] it produces.
     */
    class Default : ErrorMode() {
        override fun equals(other: Any?): Boolean = other is Default
        override fun hashCode(): Int = javaClass.hashCode()
        override fun toString(): String = "ErrorMode.Default"
    }
}
