/*
 * Declares a file-private enum with three constants and no other members.
 */
package o

private enum class Product {
    Tabs,

    Divider,

    Indicator
}
