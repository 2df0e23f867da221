package com.dradenia.locus.features.tasksQueue.actions

import o.ErrorResult

/**
 * The message is taken from the result description, and the full ErrorResult stays available to
 * callers.
 */
class DownloadFromStoreException(
    /**
     * Returned action result.
     */
    val result: ErrorResult
) : Exception(result.description.toString()) {

    /**
     * Wraps the code and message into an error result.
     */
    constructor(code: Int, message: String) : this(ErrorResult.create(code, message))

    companion object {
        /**
         * Default error code for current result.
         */
        @JvmField
        val code = ErrorResult.DEFAULT_CODE
    }
}
