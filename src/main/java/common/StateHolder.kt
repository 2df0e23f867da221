package common

import androidx.lifecycle.MutableLiveData
import app.Resource
import com.dradenia.android.library.core.R
import o.ErrorResult
import o.ThreadUtils
import o.mr

/**
 * Holder of a [Resource] with helpers that publish its states.
 */
open class StateHolder<T>(
        source: Resource<T> = Resource.Loading<T>()
) : MutableLiveData<Resource<T>>(source) {

    /**
     * Set the state back to the default one.
     */
    fun reset() {
        // Loading is also the default state a new holder starts with.
        update(Resource.Loading<T>())
    }

    /**
     * Publish a message state, by default with the loading text.
     */
    fun showMessage(
            code: Int = DEFAULT_CODE,
            message: CharSequence = mr(R.string.loading),
            messageRef: CharSequence? = null,
            value: T? = null
    ) {
        update(
                Resource.Loading(
                        progress = code,
                        title = message,
                        extra = messageRef,
                        item = value
                )
        )
    }

    open fun showSuccess(value: T, messageRef: ErrorResult? = null) {
        update(
                Resource.Success(
                        item = value,
                        info = messageRef
                )
        )
    }

    fun showError(error: ErrorResult, value: T? = null) {
        update(
                Resource.Error(
                        info = error,
                        item = value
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
        update(Resource.Error(code, message))
    }

    private fun update(state: Resource<T>) {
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
