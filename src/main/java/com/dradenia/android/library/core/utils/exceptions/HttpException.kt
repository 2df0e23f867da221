package com.dradenia.android.library.core.utils.exceptions

/**
 * Specific exception for network operations.
 */
class HttpException(message: String, e: Exception) : RuntimeException(message, e) {

}
