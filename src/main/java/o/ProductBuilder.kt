/*
 * Declares a file-private enum with three constants, visible only within this file.
 */
package o

private enum class ProductBuilder {
    Focused,

    UnfocusedEmpty,

    UnfocusedNotEmpty
}
