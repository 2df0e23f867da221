/*
 * Supplies creation extras: the caller's producer wins; otherwise the owner's default extras, or
 * empty extras when the owner has none.
 */
package o

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class DefaultFactoryLambda(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // Only a null producer falls through to the owner.
        extrasProducer?.invoke()?.let { return it }
        // Reading owner.value here forces the lazy owner into existence.
        val ownerWithDefaults = owner.value as? HasDefaultViewModelProviderFactory
        return if (ownerWithDefaults != null) {
            ownerWithDefaults.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
