package o

/**
 * Module extension for LoPoints handling.
 */
interface LoPointsModule {

    /**
     * Refresh content handled by this module.
     *
     * @param validateDbSources <code>true</code> to validate all sources again, <code>false</code> to
     * directly refresh visible items
     */
    fun refreshContent(validateDbSources: Boolean)
}
