package o

/**
 * Check if this text is missing or holds only white space.
 */
fun String?.checkIsEmpty(): Boolean {
    return this == null || this.isBlank()
}

/**
 * Check if this text holds something other than white space.
 */
fun String?.checkNotEmpty(): Boolean {
    return !checkIsEmpty()
}

/**
 * Same as [checkNotEmpty].
 */
fun String?.notEmpty(): Boolean = checkNotEmpty()
