package o

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.dradenia.locus.core.R
import o.ResourceHelper as ResHelper
import o.BoolSetting as BooleanPreference

/**
 * Flags read from build resources and preferences describing the start situation.
 */
@Suppress("PropertyName")
object FeatureFlags {

    // is Amazon in-app billing enabled?
    val isAmazonBilling: Boolean by lazy {
        ResHelper.getBoolean(R.bool.param_in_app_billing_amazon)
    }

    // show the hint that links to other apps are limited (lifted by a feature of the store)
    val showLinkBanner: Boolean
        get() = isStoreAllowed

    // is Google Play in-app billing enabled?
    val isGooglePlayBilling: Boolean by lazy {
        ResHelper.getBoolean(R.bool.param_in_app_billing_google_play)
    }

    // is store allowed in current version
    val isStoreAllowed: Boolean by lazy {
        ResHelper.getBoolean(R.bool.param_store_allow)
    }

    // can be store with random access allowed in this build
    val isRandomAccessAllowed: Boolean by lazy {
        // Random access is only possible when the store itself is allowed, whatever the
        // random-access resource says.
        isStoreAllowed && ResHelper.getBoolean(R.bool.param_store_random_access)
    }

    // are LoCoins allowed?
    val isLocoinsAllowed: Boolean by lazy {
        ResHelper.getBoolean(R.bool.param_store_allow_locoins)
    }

    // are My Locus labels allowed?
    private val isLocusLabelsAllowed: Boolean by lazy {
        ResHelper.getBoolean(R.bool.param_store_allow_my_locus_labels)
    }

    /**
     * Support for debug logs in the application.
     */
    val debugLogs: Boolean by lazy {
        // Each resource flag is read once on first access and then cached for the life of the
        // process.
        ResourceUtils.getBool(R.bool.param_state_debug_logs)
    }

    /**
     * `True` if the folders under /storage/ named by a volume id ("1A2B-3C4D") are looked at as
     * roots of storages (the SD cards of newer systems).
     */
    val storageScan: Boolean by lazy {
        ResourceUtils.getBool(R.bool.param_storage_scan)
    }

    /**
     * `True` if client has access to Google Play services.
     */
    val googlePlayAccess: Boolean by lazy {
        ResourceUtils.getBool(R.bool.param_access_to_google_play)
    }

    /**
     * `True` if client has access to Amazon App store.
     */
    val amazonStoreAccess: Boolean by lazy {
        ResourceUtils.getBool(R.bool.param_access_to_amazon_app_store)
    }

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

    /**
     * Always `false`.
     */
    val isAlwaysDisabled: Boolean
        get() = false

    /**
     * Detects a new installation or an update and stores the result in the start flags.
     */
    fun checkStartSituation() {
        if ((ClassLookup.findClass(
                4 - (KeyEvent.getMaxKeyCode() shr 16),
                (-1 - MotionEvent.axisFromString("")).toChar(),
                261 - (ViewConfiguration.getPressedStateDuration() shr 16)
            ) as Class<*>).getField("addOnConfigurationChangedListener").getBoolean(null)) {
            AppInfo.reportCode(1110)
        }

        // check if app was updated
        val isNewInstallation: Boolean
        val isUpdate: Boolean
        val isSubUpdate: Boolean
        // A stored last version code of 0 means no earlier run was recorded, so this is checked
        // first and a fresh install is never counted as an update.
        if (AppInfo.lastVersionCode() == 0) {
            // new install
            isNewInstallation = true
            isUpdate = false
            isSubUpdate = false
            LOG.d("checkStartSituation(), new install detected")
        } else if (AppInfo.lastVersionCode() != AppInfo.currentVersionCode()) {
            // update
            isNewInstallation = false
            isUpdate = true
            isSubUpdate = false
            LOG.d("checkStartSituation(), update detected")
        } else if (AppInfo.lastSubVersion() != AppInfo.currentSubVersion()) {
            // sub-update
            isNewInstallation = false
            isUpdate = false
            isSubUpdate = true
            LOG.d("checkStartSituation(), update (sub-version) detected")
        } else {
            // Nothing changed, so both flags are cleared; they are rewritten on every call and
            // only describe the latest start.
            isNewInstallation = false
            isUpdate = false
            isSubUpdate = false
        }

        // store detected flags
        stneinSection().setValue(isNewInstallation)
        // Version and sub-version updates share one stored flag, so readers cannot tell them
        // apart.
        stupSection().setValue(isUpdate || isSubUpdate)
    }

    /**
     * Flag of a new installation.
     */
    fun stneinSection() = stneinSectionValue

    /**
     * Created on first use; reads false until a start has been stored.
     */
    private val stneinSectionValue: BooleanPreference by lazy {
        BooleanPreference("PP_STNEIN", false)
    }

    /**
     * Flag of an application update.
     */
    fun stupSection() = stupSectionValue

    private val stupSectionValue: BooleanPreference by lazy {
        BooleanPreference("PP_STUP", false)
    }

    /**
     * Integer preference "PP_STCO".
     */
    fun stcoConversion() = stcoConversionValue

    private val stcoConversionValue: IntPreference by lazy {
        // Reads 0 until a value is stored.
        IntPreference("PP_STCO", 0)
    }

    /**
     * Long preference "PP_LAAC".
     */
    fun laacRegistry() = laacRegistryValue

    private val laacRegistryValue: LongPreference by lazy {
        LongPreference("PP_LAAC", 0)
    }

    /**
     * Text preference "KEY_SE_GRPD_CONFIRM".
     */
    fun groupConfirmPref() = groupConfirmPrefValue

    private val groupConfirmPrefValue: EncodedTextPreference by lazy {
        // Reads an empty string until a value is stored.
        EncodedTextPreference("KEY_SE_GRPD_CONFIRM", "")
    }

    /**
     * Return `true` if either the new-install or the update flag is set.
     */
    fun isEitherSectionEnabled() =
            stneinSection().resolveValue() || stupSection().resolveValue()

    /** The app's API for other apps (map provider add-ons) is turned off; no build here turns it off. */
    fun isApiDisabled(): Boolean = false

    /** The store is offered (GUESS: as allowed by the build's resources, [isStoreAllowed]). */
    fun isStoreEnabled(): Boolean = isStoreAllowed

    private val LOG get() = app.Logger4
}
