package app

/**
 * Result of an operation (code, message, cause), under the name some callers use.
 */
typealias DefaultCompositeHolder = o.ErrorResult
