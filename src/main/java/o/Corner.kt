/*
 * Four corners with indexes 0 to 3, clockwise from top-left.
 */
package o

enum class Corner(val index: Int) {
    TL(0),
    TR(1),
    BR(2),
    BL(3)
}
