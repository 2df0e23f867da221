package com.dradenia.android.library.core.utils.exceptions

import o.ErrorResult

/**
 * Special exception that holds an invalid result.
 */
class InvalidResultException(val result: ErrorResult) : Exception() {

}
