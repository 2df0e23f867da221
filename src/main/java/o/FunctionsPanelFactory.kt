package o

/**
 * Provide new instance of the [FunctionsPanel].
 */
internal object FunctionsPanelFactory : () -> FunctionsPanel {
    /**
     * Builds a new panel on each call, so callers never share one.
     */
    override fun invoke(): FunctionsPanel {
        return FunctionsPanel()
    }
}
