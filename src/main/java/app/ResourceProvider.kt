package app

/**
 * Holds the configuration that the application created on start.
 */
object ResourceProvider {

    // configuration of the application
    private var config: AppConfig? = null

    /**
     * Configuration of the application.
     */
    fun getConfig(): AppConfig = config ?: AppConfig.ConfigBuilder().build().also { config = it }

    /**
     * Set configuration of the application.
     */
    fun setConfig(config: AppConfig) {
        this.config = config
    }
}
