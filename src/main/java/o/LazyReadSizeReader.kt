/*
 * Supplies CreationExtras for creating a view model: the producer's result when a producer is set,
 * otherwise the owner's default extras.
 */
package o

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.OwnerLazies.ownerOf

class LazyReadSizeReader(private val read: (() -> CreationExtras)?, private val lazyOwner: Lazy<ViewModelStoreOwner?>) : Function0<CreationExtras> {
    /**
     * Without a producer, ownerOf resolves the owner from lazyOwner, and an owner without a
     * default factory yields CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras = read?.invoke() ?: ownerOf(lazyOwner).let { owner ->
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
