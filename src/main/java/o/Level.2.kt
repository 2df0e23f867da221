package o

/**
 * Level with its numeric value.
 *
 * @property value numeric value of the level
 */
enum class Level(val value: Int) {

    /**
     * Values are 1-based, unlike ordinal: MEDIUM has ordinal 1 and value 2.
     */
    LOW(1),

    MEDIUM(2),

    HIGH(3),
}
