/*
 * Composable entry point that gets a ViewModel of the given class. The store owner defaults to
 * LocalViewModelStoreOwner and fails with a message if none is provided. obtainViewModel builds
 * the provider and does the lookup.
 */
package o

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

@Composable
fun <VM : ViewModel> viewModel(
    modelClass: Class<VM>,
    viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    },
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
    extras: CreationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) viewModelStoreOwner.defaultViewModelCreationExtras else CreationExtras.Empty
): VM = obtainViewModel(viewModelStoreOwner, modelClass, key, factory, extras)

private fun <VM : ViewModel> obtainViewModel(
    owner: ViewModelStoreOwner,
    modelClass: Class<VM>,
    key: String?,
    factory: ViewModelProvider.Factory?,
    extras: CreationExtras
): VM {
    // An explicit factory wins. Otherwise an owner with a default factory uses that factory with
    // the given extras. Other owners get ViewModelProvider(owner), which does not receive the
    // extras argument.
    val provider = if (factory != null) {
        ViewModelProvider(owner.viewModelStore, factory, extras)
    } else if (owner is HasDefaultViewModelProviderFactory) {
        ViewModelProvider(owner.viewModelStore, owner.defaultViewModelProviderFactory, extras)
    } else {
        ViewModelProvider(owner)
    }
    // A key lets one store hold several instances of the same class. Without a key, the provider
    // uses its default key for the class.
    return if (key != null) {
        provider[key, modelClass]
    } else {
        provider[modelClass]
    }
}
