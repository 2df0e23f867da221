package o

interface GestureInsets {
    /**
     * Implementations map x to a new ValidTill using y and the insets flag.
     */
    fun transform(x: ValidTill, y: Float, insets: Boolean): ValidTill
}
