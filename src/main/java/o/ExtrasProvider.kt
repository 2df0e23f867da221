/*
 * Picks the CreationExtras for creating the view model. A non-null result from provider comes
 * first, then the owner's default extras, then empty extras.
 */
package o

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasProvider(
    private val provider: Function0<CreationExtras?>?,
    private val lazy: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A null provider and a null result both fall through to the owner.
        provider?.invoke()?.let { return it }
        val owner = lazy.value as? HasDefaultViewModelProviderFactory
        return if (owner != null) {
            owner.defaultViewModelCreationExtras
        } else {
            // Used when the owner is not a HasDefaultViewModelProviderFactory.
            CreationExtras.Empty
        }
    }
}
