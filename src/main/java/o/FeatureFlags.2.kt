package o

import com.dradenia.android.library.core.R

/**
 * Class that provide information about all feature flags at one place.
 */
object FeatureFlags {

    /**
     * Support for debug logs in the application.
     */
    val debugLogs:Boolean by lazy {
        // Each resource flag is read once on first access and then cached for the life of the
        // process.
        ResourceUtils.getBool(R.bool.param_state_debug_logs)
    }
    /**
     * `True` if client has access to Google Play services.
     */
    val googlePlayAccess:Boolean by lazy {
        ResourceUtils.getBool(R.bool.param_access_to_google_play)
    }
    /**
     * `True` if client has access to Amazon App store.
     */
    val amazonStoreAccess:Boolean by lazy {
        ResourceUtils.getBool(R.bool.param_access_to_amazon_app_store)
    }
    // //////////////////////////////////////////////////////////////////////////
    //
    // PARAMETERS FROM CONFIG
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Boolean setting stored under the "PP_STNEIN" key.
     */
    val stneinSection by lazy {
        // The setting object is created on first access and reused afterwards. It defaults to
        // false when nothing is stored.
        BoolSetting("PP_STNEIN", false)
    }

    /**
     * Boolean setting stored under the "PP_STUP" key.
     */
    val stupSection:BoolSetting by lazy {
        BoolSetting("PP_STUP", false)
    }

    /**
     * Integer setting stored under the "PP_STCO" key.
     */
    private val stcoConversion by lazy {
        // Private and lazily created. It defaults to 0 when nothing is stored.
        IntSetting("PP_STCO", 0)
    }

    /**
     * Counter stored under the "PP_LAAC" key.
     */
    private val laacRegistry by lazy {
        // Private and lazily created, with a starting value of 0L.
        Collector.Registry("PP_LAAC", 0L)
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // GENERAL LOGIC
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Indicates the user is in a trial state.
     */
    val isTrialActive: Boolean = false

    /**
     * Indicates the user is in legacy mode.
     */
    val isLegacyMode: Boolean = false

    /**
     * If accessing a beta build.
     */
    val isBetaBuild: Boolean = false

    /**
     * Indicates offline mode.
     */
    val isOfflineMode: Boolean = false

}
