package app

/**
 * Flags of the build of the application.
 */
object FeatureFlags {

    /** Flavor of the build. */
    private const val FLAVOR = "gis"

    /**
     * Name of the build flavor.
     */
    @JvmStatic
    fun getFlavor(): String = FLAVOR

    /** The build carries Google Play services (its location and sign-in libraries). */
    @JvmStatic
    val gmsEnabled: Boolean = true

    /**
     * The shop (the store of maps, icon packs ...) may be offered in this build
     * (resource `param_store_allow`).
     */
    @JvmStatic
    fun isShopEnabled(): Boolean = o.ResourceUtils.getBool(com.dradenia.locus.core.R.bool.param_store_allow)

    /** The store screen may be opened (the shop is offered in this build). */
    @JvmStatic
    fun isStoreEnabled(): Boolean = isShopEnabled()

    /** LoCoins are offered in the store (resource `param_store_allow_locoins`). */
    @JvmStatic
    fun isCoinsEnabled(): Boolean = o.ResourceUtils.getBool(com.dradenia.locus.core.R.bool.param_store_allow_locoins)

    /** Debug messages are logged (the log's level, see [o.AppLogger]). */
    val isDebugEnabled: Boolean
        get() = o.AppLogger.instance.isDebugEnabled

    /** Switch of the debug log, read by [Switch.isEnabled]. */
    @JvmField
    val LOGGING: Switch = Switch { isDebugEnabled }

    /** A flag read when it is used. */
    fun interface Switch {
        fun isEnabled(): Boolean
    }

    /** Name of the app. */
    fun appName(): String = o.AppInfo.appName()

    /** Version name of the app installed as [context]'s package, empty if it can't be read. */
    fun version(context: android.content.Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
