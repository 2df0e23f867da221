package com.dradenia.locus.utils.exceptions

import o.TtsErrors

/**
 * Exception used when there is problem during TTS initialization.
 */
class InitializingTtsException(
    val errorCode: Int
) : Exception(
    TtsErrors.message(errorCode)
) {

    /** String resource id of the error, as the TTS listeners get it. */
    val error: Int
        get() = errorCode
}
