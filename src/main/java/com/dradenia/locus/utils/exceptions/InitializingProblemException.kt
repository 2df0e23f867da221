package com.dradenia.locus.utils.exceptions

/**
 * Exception used for problems during initialization.
 * @param property additional message
 */
class InitializingProblemException(
    property: String
) : Exception(property) {

    /**
     * Empty companion lets extensions be declared on the type itself.
     */
    companion object
}
