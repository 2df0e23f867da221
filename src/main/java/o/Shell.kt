package o

/**
 * How a picture is scaled into a rectangle: FIT keeps all of it inside, FILL covers all of the
 * rectangle (cutting off what sticks out).
 */
enum class Shell {
    FILL,
    FIT
}
