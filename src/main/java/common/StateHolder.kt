package common

import com.dradenia.android.library.core.R
import o.ErrorResult

/**
 * Holder of a [ResultState] with helpers that publish its states.
 */
open class StateHolder<T>(
        source: ResultState<T> = ResultState.Loading<T>()
) : ValueHolder<ResultState<T>>(source) {

    /**
     * Set the state back to the default one.
     */
    fun reset() {
        // Loading is also the default state a new holder starts with.
        update(ResultState.Loading<T>())
    }

    /**
     * Publish a message state, by default with the loading text.
     */
    fun showMessage(
            code: Int = DEFAULT_CODE,
            message: CharSequence = MFA.getString(R.string.loading),
            messageRef: CharSequence? = null,
            value: T? = null
    ) {
        update(
                ResultState.Message(
                        code = code,
                        message = message,
                        messageRef = messageRef,
                        data = value
                )
        )
    }

    open fun showSuccess(value: T, messageRef: ErrorResult? = null) {
        update(
                ResultState.Success(
                        value = value,
                        messageRef = messageRef
                )
        )
    }

    fun showError(error: ErrorResult, value: T? = null) {
        update(
                ResultState.Error(
                        error = error,
                        value = value
                )
        )
    }

    /**
     * Publish an error state with the given code and message.
     */
    fun showText(
            code: Int,
            message: String = ""
    ) {
        // Unlike showError, this carries only a code and a message, with no value.
        update(ResultState.Error(code, message))
    }

    private fun update(state: ResultState<T>) {
        // set directly on the main thread, otherwise post the state
        if (!isPending && ThreadUtils.isMainThread()) {
            setValue(state)
            return
        }
        postValue(state)
    }

    companion object {

        /**
         * Default message code.
         */
        const val DEFAULT_CODE = 0
    }

    /**
     * If true, new states are always posted instead of being set directly.
     */
    private var hasPending: Boolean = false
    /**
     * hasPending stays false in this class; an override of isPending can force every update
     * through postValue.
     */
    open val isPending: Boolean get() = hasPending

}
