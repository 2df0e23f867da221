package com.dradenia.locus.utils.exceptions

/**
 * Exception used to determine that area is too small for specific operation.
 *
 * @param property description message for this exception
 */
class AreaTooSmallException(property: String) : Exception(property) {

    /**
     * Empty companion lets extensions be declared on the type itself.
     */
    companion object
}
