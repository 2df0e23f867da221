package app

/**
 * Holds the feature providers and registers them when the object is created.
 */
object MenuProviders {
    private val providers: Array<FeatureDrawable>

    /**
     * Runs once, on first access of the object, so registration happens exactly once.
     */
    init {
        providers = arrayOf(CredentialFeatures.create(), CredentialFeatures.createLegacy())
        FeatureRegistry.register(providers)
    }

    /**
     * Returns the held array itself, not a copy.
     */
    fun providers(): Array<FeatureDrawable> {
        return this.providers
    }
}
