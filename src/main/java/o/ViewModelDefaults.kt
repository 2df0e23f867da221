/*
 * Declares the default creation extras and factory that an implementer supplies for building
 * ViewModels.
 */
package o

import androidx.lifecycle.viewmodel.CreationExtras as ViewModelCreationExtras
import androidx.lifecycle.ViewModelProvider as ViewModelSource

interface ViewModelDefaults {
    val defaultViewModelCreationExtras: ViewModelCreationExtras

    val defaultViewModelProviderFactory: ViewModelSource.Factory
}
