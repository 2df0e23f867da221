package app

import java.util.concurrent.atomic.AtomicInteger

/**
 * Numbers the changes of layer definitions, so a newer definition has a higher revision.
 */
object Commander {

    private val revision = AtomicInteger(0)

    /** The next revision number. */
    fun nextRevision(): Int = revision.incrementAndGet()
}
