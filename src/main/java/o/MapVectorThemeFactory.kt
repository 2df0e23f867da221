package o

/**
 * Provide new instance of the [MapVectorTheme].
 */
internal object MapVectorThemeFactory : () -> MapVectorTheme {
    /**
     * Each call builds a fresh theme, so callers never share one instance.
     */
    override fun invoke(): MapVectorTheme {
        return MapVectorTheme()
    }
}
