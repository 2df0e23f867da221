package o

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The model of a list of named items with the name and value being entered for a new one; the
 * flows that offer names ([AvailableNameFilter]) read the entered name at each emission.
 */
open class ItemsViewModel : ViewModel() {

    /** The entered name. */
    val nameText = MutableStateFlow("")

    /** The entered value. */
    val valueText = MutableStateFlow("")
}
