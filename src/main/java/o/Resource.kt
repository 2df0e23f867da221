package o

import java.io.Closeable
import okio.BufferedSource

/**
 * Because the class is sealed, every subclass must live in this module and package.
 */
sealed class Resource : Closeable {

    /** Returns the source that reads this resource. */
    abstract fun source(): BufferedSource

    abstract fun factory(): Factory?

    abstract class Factory
}
