package o

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store owner returned by the given producer.
 */
class LazyWriteReader(private val producer: () -> ViewModelStoreOwner) : Function0<ViewModelStoreOwner> {
    /**
     * The producer runs on every call; nothing is cached here.
     */
    override fun invoke(): ViewModelStoreOwner = producer()
}
