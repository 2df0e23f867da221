/*
 * ValueProvider that runs init once, on the first get, then keeps returning that value.
 */
package o

class LazyValueProvider<T>(init: () -> T) : ValueProvider {
    private val lazyValue: Lazy<T> = lazy(init)
    private fun value(): T = lazyValue.value
    override fun get(): T {
        return value()
    }
}
