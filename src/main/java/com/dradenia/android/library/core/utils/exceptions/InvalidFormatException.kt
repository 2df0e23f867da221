package com.dradenia.android.library.core.utils.exceptions

/**
 * Exception that is thrown whenever invalid format is used.
 */
class InvalidFormatException(msg: String) : RuntimeException(msg)
