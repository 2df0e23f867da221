package o

import common.AppVersion

/**
 * Version type (flavour) of the running application, as the licence requests name it.
 */
object LocusVersionType {

    /** Holder of the flavour the application runs as. */
    @JvmField
    val flavorHolder = FlavorHolder()

    class FlavorHolder {

        /** Flavour of the running application, read from [AppVersion]. */
        fun currentFlavor(): Flavor = Flavor(AppVersion.currentVersion().versionType)
    }

    /**
     * @param flavor version type code of the flavour
     */
    data class Flavor(val flavor: Int)
}
