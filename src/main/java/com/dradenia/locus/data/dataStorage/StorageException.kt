package com.dradenia.locus.data.dataStorage

import o.StringUtils as CharSequenceHelper
import o.ErrorResult

/**
 * Storage error carrying a numeric error code (0 unless set) and an optional message meant for
 * display.
 */
class StorageException: Exception {

    /** Extra exception message, which should be really displayed as
     * exception message. */
    private var extraMessage: CharSequence? = null

    /** Error code related to given exception. */
    var errorCode = 0

    constructor(detailMessage: String) : super(detailMessage)

    constructor(detailMessage: String, throwable: Throwable) :
            super(detailMessage, throwable)

    /**
     * Set extra message if available.
     */
    fun setExtraMessage(message: CharSequence?) {
        extraMessage = message
    }

    /**
     * Get message which should be displayed to user.
     */
    fun displayMessage(): CharSequence? {
        // A non-empty extra message takes precedence; a null or empty one falls back to the base
        // exception message.
        return if (CharSequenceHelper.isNotEmpty(extraMessage)) {
            extraMessage
        } else {
            message
        }
    }

    /**
     * Convert current [StorageException] into [ErrorResult] object.
     */
    fun toErrorResult(): ErrorResult {
        // A null display message becomes an empty string, and this exception is attached as the
        // result's throwable.
        return ErrorResult.create(errorCode, message = displayMessage() ?: "").apply {
            cause = this@StorageException
        }
    }

    override fun toString(): String {
        return "StorageException [" +
                "message: $message, " +
                "errorCode: $errorCode, " +
                "extraMessage: ${displayMessage()}]"
    }

    // CLASS STATIC PART

    companion object {

        private const val VERSION = 1L

        private const val CODE_DEFAULT = 1

        /**
         * Get default error code.
         */
        fun defaultCode(): Int {
            return CODE_DEFAULT
        }

        private const val CODE_OTHER = 2

        const val CODE_FULL = 8

        private const val CODE_INVALID_PATH = 3

        /** Code of an error where a stored path is no longer valid. */
        fun getCodeInvalidPath(): Int = CODE_INVALID_PATH
    }
}
// CLASS END
