package com.dradenia.locus.utils.exceptions

/**
 * Exception used when there is problem with a TTS file.
 */
class InvalidTtsFileException(
    message: String
) : Exception(message)
