package o

/**
 * Shared working state of the character lookups (o.UriPreferenceKeys): the lock they hold while
 * working, the position in the characters, the current pair and its rows and columns.
 */
object CipherState {

    @JvmField
    val lock = Any()

    @JvmField
    var position = 0

    @JvmField
    var first = '\u0000'

    @JvmField
    var second = '\u0000'

    @JvmField
    var firstRow = 0

    @JvmField
    var firstCol = 0

    @JvmField
    var secondRow = 0

    @JvmField
    var secondCol = 0
}
