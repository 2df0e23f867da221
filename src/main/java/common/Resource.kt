package common

import o.ErrorResult

/**
 * State of data that is being loaded: its [status], the [data] once it is there and the [error]
 * if loading failed.
 */
data class Resource<T>(
    val status: Status,
    val data: T? = null,
    val error: ErrorResult? = null
) {

    enum class Status {
        /** Nothing loaded yet. */
        EMPTY,
        /** Being loaded. */
        LOADING,
        /** Loaded: [data] holds it. */
        SUCCESS,
        /** Loading failed: [error] says why. */
        ERROR
    }

    companion object {

        fun <T> empty(): Resource<T> = Resource(Status.EMPTY)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data)

        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> error(error: ErrorResult, data: T? = null): Resource<T> = Resource(Status.ERROR, data, error)
    }
}
