package com.dradenia.android.library.core.utils.exceptions

/**
 * Special exception when invalid process parameter is found.
 */
class InvalidParameterException(msg: String) : Exception(msg) {

    companion object {
        /**
         * A fixed serialVersionUID keeps the serialized form stable across recompiles.
         */
        private val serialVersionUID = 8842035746636414561L
    }

}
