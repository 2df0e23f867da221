package o

import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Value of one input field of a form held by a view model, with the error its last validation
 * found ([error] is null while the value is valid).
 */
class FormField<T>(initial: T) {

    private val state = MutableStateFlow(initial)

    private val errorState = MutableStateFlow<UiText?>(null)

    /** Error of the last validation, null if it passed. */
    val error: StateFlow<UiText?> = errorState

    /** Value as a flow, for the screen. */
    val flow: StateFlow<T> = state

    /** Current value; a new value clears the error. */
    var value: T
        get() = state.value
        set(v) {
            state.value = v
            errorState.value = null
        }

    fun set(v: T) {
        value = v
    }

    /**
     * Check the value: [isInvalid] returns true for a wrong value, which sets [message] as error.
     * @return true if the value is valid
     */
    fun validate(message: UiText, isInvalid: (T) -> Boolean): Boolean {
        val invalid = isInvalid(value)
        errorState.value = if (invalid) message else null
        return !invalid
    }

    /**
     * Run the checks in order; the first that finds the value wrong sets its message as error.
     * @return true if all checks pass
     */
    fun validateAll(vararg checks: Pair<UiText, (T) -> Boolean>): Boolean {
        for ((message, isInvalid) in checks) {
            if (!validate(message, isInvalid)) {
                return false
            }
        }
        return true
    }

    /** Same as [validateAll]. */
    fun validate(vararg checks: Pair<UiText, (T) -> Boolean>): Boolean = validateAll(*checks)

    /**
     * Check the value: [isValid] returns true for a right value; a wrong one sets [message] as
     * error.
     * @return true if the value is valid
     */
    fun check(message: UiText, isValid: (T) -> Boolean): Boolean = validate(message) { !isValid(it) }

    companion object {
        fun <T> create(owner: ViewModel, initial: T): FormField<T> = FormField(initial)
    }

    /** Value as compose state, for the screen. */
    @androidx.compose.runtime.Composable
    fun collectAsState(): androidx.compose.runtime.State<T> = flow.collectAsState()

    /** Value as compose state the screen also writes (an edit sets [value]). */
    @androidx.compose.runtime.Composable
    fun collectAsMutableState(): androidx.compose.runtime.MutableState<T> {
        val state = collectAsState()
        return androidx.compose.runtime.remember(this, state) { WritableState({ state.value }, { value = it }) }
    }
}
