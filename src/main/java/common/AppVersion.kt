package common

import android.app.Application
import com.dradenia.locus.utils.Native

/**
 * Helper class that help us to determine application version.
 *
 * @param versionType   Application version type.
 */
enum class AppVersion(val versionType: Int) {

    /** Standard map version. */
    MAP_LOCUS_MAP(0),

    MAP_LOCUS_FREE_SAMSUNG(1003),

    MAP_LOCUS_FREE_AMAZON(1004),

    MAP_LOCUS_FREE_UBINURI(1005),

    MAP_LOCUS_FREE_XIAOMI(1006),

    /** Standard GIS version. */
    GIS_LOCUS_GIS(3001),

    GIS_T_VEKTOR(3002),

    GIS_KIMAPS(3003),

    GIS_GEOGIS(3004),

    GIS_T4GIS(3005),

    /** Air version. */
    AIR_LOCUS_AIR(4001),

    /** Guide standard versión. */
    GUIDE_LOCUS(5001),

    GUIDE_MAP4TRIP(5002),

    /** Cracked version. */
    CRACKED(2001);

    /** Code of this version type, the flavour licence requests send. */
    fun appType(): Int = versionType

    companion object {

        // application the version is determined for
        private var application: Application? = null

        /**
         * Set the application whose version is determined.
         */
        fun init(context: Application) {
            application = context
        }

        // lazy loading for current version instance
        private val versionLazy = lazy {
            // A version type that matches no entry falls back to CRACKED.
            val type = Native.getVersionType(application ?: AppHolder.application)
            values().firstOrNull { it.versionType == type }
                    ?: CRACKED
        }

        // lazy check if current version is standard map version
        private val mapLazy = lazy {
            // Inclusive range 0..1999, so the store variants 1003–1006 count as map versions,
            // while CRACKED (2001) does not.
            AppVersion.currentVersion().versionType.let {
                it in 0..1999
            }
        }

        // lazy check if current version is GIS version
        private val gisLazy = lazy {
            // Inclusive range 3000..3999 covers GIS entries 3001–3005. Both checks are computed
            // once per process from the cached current version.
            AppVersion.currentVersion().versionType.let {
                it in 3000..3999
            }
        }

        /**
         * Current [AppVersion] reference.
         */
        fun currentVersion(): AppVersion {
            return versionLazy.value
        }

        /**
         * Check if current version is standard map version.
         */
        fun isMapVersion(): Boolean {
            return mapLazy.value
        }

        /**
         * Check if current version is valid GIS version.
         * @return [true] if yes, [false] otherwise.
         */
        fun isGisVersion(): Boolean {
            return gisLazy.value
        }
    
        /** Version code of the app installed as [context]'s package, 0 if it can't be read. */
        @JvmStatic
        fun code(context: android.content.Context): Int = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }
    }
}
