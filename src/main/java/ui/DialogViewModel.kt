package ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * View model of a dialog ([BaseComposeDialog]); [close] asks the dialog to close.
 */
abstract class DialogViewModel : ViewModel() {

    private val closed = MutableStateFlow(false)

    /** True once the dialog should close. */
    fun isClosed(): StateFlow<Boolean> = closed

    /** Close the dialog. */
    fun close() {
        closed.value = true
    }
}
