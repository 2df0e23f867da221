package o

import app.LicenseManager
import com.dradenia.locus.core.R

/**
 * Access to the paid features. The features are available only with a licence stored on this
 * device; the handles of the hidden (shrinker-renamed) feature classes don't exist, because those
 * classes can't be loaded, so their callers take their failure paths.
 */
object FeatureAccess {

    /** Object the hidden feature class's methods are called on; none is available. */
    @JvmStatic
    fun getHandler(): Any? = null

    /** As [getHandler]. */
    fun getHandle(): Any? = null

    /** As [getHandler]. */
    fun getFeatureManager(): Any? = null

    @JvmStatic
    fun getInstance(): FeatureAccess = this

    /** @return `true` when a licence is stored on this device */
    fun isAvailable(): Boolean = LicenseManager.readStoredLicense() != null

    /**
     * Tells the user that [feature] needs a licence.
     *
     * @param feature name of the feature (for the purchase screen)
     * @param activity screen the user is on
     */
    fun showUnavailable(feature: String, activity: BaseActivity?) {
        ErrorLogger.showToast(R.string.feature_needs_licence)
    }
}
