package o

/**
 * Holds a factory and makes its value once, on the first [get]; later calls give the same value.
 */
class FactoryHolder<T>(factory: () -> T) {

    private val value by lazy(factory)

    fun get(): T = value
}
