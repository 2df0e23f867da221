package o

/**
 * Mutable holder of a single [value].
 *
 * @param value initially held value
 */
class MainImageHolder(
    var value: Any?,
)
