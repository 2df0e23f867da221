/*
 * Exception subclass whose only state is the message passed to Exception.
 */
package com.dradenia.android.library.dbPointsTracks.utils

class DecryptProblemException(msg: String) : Exception(msg)
