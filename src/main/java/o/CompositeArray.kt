package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.updateAndGet

/**
 * [MutableStateFlow] that also holds the [ValidationError] of its current value.
 */
class CompositeArray<T> private constructor(
        initialValue: T,
        scope: CoroutineScope) : MutableStateFlow<T> by MutableStateFlow(initialValue) {

    // current validation error, reset on every new value
    private val validationError = MutableStateFlow<ValidationError?>(null)
    /**
     * This read-only view lets callers observe the error without setting it.
     */
    private val validationErrorState: StateFlow<ValidationError?> = validationError.asStateFlow()

    /**
     * Return flow that could be monitored to know if some error appears.
     */
    fun validationErrors(): StateFlow<ValidationError?> = validationErrorState

    /**
     * Set [error] if [isInvalid] is true for the current value, clear the error otherwise.
     *
     * @return true if no error was set
     */
    fun check(error: ValidationError, isInvalid: T.() -> Boolean): Boolean =
        validationError.updateAndGet {
            // The error is set or cleared in one atomic update, and the result is true only when
            // it ends up null. The vararg check stops at the first failure, so that error is kept
            // and later conditions are not evaluated.
            if (isInvalid(value)) error else null
        } == null

    /**
     * Check all conditions, stops on the first one that sets an error.
     *
     * @param conditions pairs of error and condition that sets it
     * @return true if no condition set an error, false otherwise
     */
    fun check(vararg conditions: Pair<ValidationError, T.() -> Boolean>): Boolean =
        conditions.all { check(it.first, it.second) }

    companion object {
        /**
         * Create new instance observed in the scope of [owner].
         *
         * @param owner owner of the scope
         * @param initialValue initial value
         * @return new instance
         */
        fun <T> create(owner: ScopeOwner, initialValue: T) =
            CompositeArray(initialValue = initialValue, scope = owner.ownerScope())
    }

    /**
     * The reset runs in a coroutine in scope, not in the setter. Assigning a value equal to the
     * current one emits nothing, so the error is not cleared. Once scope is cancelled, errors are
     * no longer reset.
     */
    init {
        // every new value resets the validation error
        onEach { validationError.value = null }
                .launchIn(scope)
    }
}
