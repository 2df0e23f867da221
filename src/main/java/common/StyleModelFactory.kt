package common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import lib.ActivityViewModel

/** Builds [StyleLineViewModel] for the layer of [repository]. */
class StyleModelFactory(private val repository: ActivityViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StyleLineViewModel(repository) as T
}
