package app

/**
 * Padding of the four sides of a box; the left and right sides depend on the horizontal
 * direction of the layout, so that start and end sides can be told apart.
 */
interface Padding {

    fun leftPadding(direction: HorizontalDirection?): Float

    fun topPadding(): Float

    fun rightPadding(direction: HorizontalDirection?): Float

    fun bottomPadding(): Float
}
