package app

import com.dradenia.android.library.core.R
import o.ErrorResult
import o.mr

/**
 * Wrapper for the states of a resource (Success, Loading, Empty, Error).
 */
sealed class Resource<T>() {

    /**
     * Successful state.
     */
    class Success<T>(
        val item: T,
        val info: ErrorResult? = null
    ) : Resource<T>() {

        override fun toString(): String {
            return "Resource.Success [item: $item, info: $info]"
        }
    }

    /**
     * Loading data state.
     */
    class Loading<T>(
        val progress: Int = 0,
        val title: CharSequence = mr(R.string.loading),
        val extra: CharSequence? = null,
        val item: T? = null
    ) : Resource<T>() {

        override fun toString(): String {
            return "Resource.Loading [progress: $progress, title: $title, extra: $extra, item: $item]"
        }
    }

    /**
     * Empty data state.
     */
    class Empty<T> : Resource<T>() {

        /**
         * Empty has no fields, so every instance prints the same text.
         */
        override fun toString(): String {
            return "Resource.Empty []"
        }
    }

    /**
     * Error state.
     */
    class Error<T>(
        val info: ErrorResult,
        val item: T? = null
    ) : Resource<T>() {

        /**
         * Builds an ErrorResult from the code and stores msg as its message, so callers need not
         * construct ErrorResult themselves.
         */
        constructor(
            errorCode: Int,
            msg: CharSequence = "",
            item: T? = null
        ) : this(
            info = ErrorResult(errorCode).apply { message = msg },
            item = item
        )

        override fun toString(): String {
            return "Resource.Error [info: $info, item: $item]"
        }
    }
}
