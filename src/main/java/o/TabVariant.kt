/*
 * Declares a public two-constant enum with no properties or methods of its own.
 */
package o

enum class TabVariant {
    Filled,

    Outlined
}
