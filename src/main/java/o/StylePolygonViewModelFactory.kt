package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import lib.ActivityViewModel

/** Builds [StylePolygonViewModel] for the layer of [repository]. */
class StylePolygonViewModelFactory(private val repository: ActivityViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StylePolygonViewModel(repository) as T
}
