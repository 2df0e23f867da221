package o

/**
 * Configuration of the app's lists.
 */
object ListConfig {

    /**
     * How list items are drawn: plain rows, or rows each on a card.
     */
    enum class ItemStyle {
        STANDARD,
        CARDS
    }
}
