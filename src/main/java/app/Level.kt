/*
 * Three levels, each with a color parsed once at enum initialization.
 */
package app

enum class Level(private val colorValue: Int) {
    LOW(ColorParser.parse("#FFDD4D")),
    MEDIUM(ColorParser.parse("#FF8D4D")),
    HIGH(ColorParser.parse("#FF5349"));

    fun color(): Int {
        return colorValue
    }
}
