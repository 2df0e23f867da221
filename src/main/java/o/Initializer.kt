package o

/**
 * Part of the start of the application.
 */
fun interface Initializer {

    /** Run the initialization. */
    fun initialize()
}

/**
 * Initializers of the application.
 */
object Initializers {

    private val items = ArrayList<Initializer>()

    /** Add an initializer. */
    @Synchronized
    fun add(initializer: Initializer) {
        items.add(initializer)
    }

    /** All initializers, in order they were added. */
    @Synchronized
    fun getAll(): Array<Initializer> = items.toTypedArray()
}
