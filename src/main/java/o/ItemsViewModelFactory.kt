/*
 * Gives the view model provider a view model that the builder makes from the stored number and
 * parameters, whatever class is asked for.
 */
package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

public class ItemsViewModelFactory(
    private val builder: ItemsViewModel.ItemsBuilder,
    private val number: Int?,
    private val collection: ItemParams
) : ViewModelProvider.Factory {
    /**
     * The cast to T is not checked here, so a wrong class fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        builder.create(
            number,
            collection,
        ) as T
        
    /**
     * Passes the extras call on to the interface default.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        super.create(
            modelClass,
            extras,
        )
    
}
