package o

/** Result of a look-up of addresses: [Success] with what was found, or [Empty] when nothing was. */
sealed class GeocodeResult<T> {

    /** Nothing found. */
    class Empty<T> : GeocodeResult<T>() {
        override fun toString(): String = "Empty"
    }

    /** Found [value]. */
    class Success<T>(val value: T) : GeocodeResult<T>() {
        override fun toString(): String = "Success($value)"
    }
}
