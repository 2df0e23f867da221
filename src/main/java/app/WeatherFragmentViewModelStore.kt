/*
 * Returns the view model store of the lazily resolved owner, looking up that owner on each call.
 */
package app

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class WeatherFragmentViewModelStore(private val ownerLazy: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return OwnerLazies.ownerOf(ownerLazy).viewModelStore
    }
}
