package o

/**
 * A text is not good when it is null, empty or only blanks.
 */
fun CharSequence?.isNotGood(): Boolean = isNullOrBlank()
