package com.dradenia.locus.utils.exceptions

/**
 * Exception used for situation when operation is not permitted.
 * @param property additional message
 */
class InvalidOperationException(
    property: String
) : Exception(property) {

    /**
     * Empty companion lets extensions be declared on the type itself.
     */
    companion object
}
