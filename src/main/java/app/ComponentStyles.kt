package app

object ComponentStyles {

    /**
     * Enum holding available styles.
     */
    enum class Style {
        /**
         * Reordering these constants changes their ordinal values.
         */
        TEXT, FILLED, OUTLINED
    }
}
