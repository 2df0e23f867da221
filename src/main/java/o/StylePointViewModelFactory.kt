package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import lib.ActivityViewModel

/** Builds [StylePointViewModel] for the layer of [repository]. */
class StylePointViewModelFactory(private val repository: ActivityViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StylePointViewModel(repository) as T
}
