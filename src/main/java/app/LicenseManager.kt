package app

import o.BaseActivity

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.license.data.network.model.LicenseDeviceResponseEntity
import com.dradenia.android.library.license.data.network.model.LicenseInfoEntity
import com.dradenia.android.library.license.data.network.model.UnregisterDeviceResponseEntity
import com.dradenia.android.library.licenseDradenia.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.BooleanSetting as BooleanPreference
import o.DisplayFormatter
import o.EncodedTextPreference
import o.License
import o.LicenseHolder
import o.LicenseResult
import o.LongPreference
import o.ResourceHelper
import o.SettingValue
import ui.LicenseExpirationDialog

/**
 * Manager to manage all about app license.
 *
 * Note: To change app behavior, a key is [R.integer.las_mode] resource value.
 */
object LicenseManager {

    /**
     * Stored license code.
     */
    private val licenseCodePref = EncodedTextPreference(
        key = "KEY_S_LICENSE_CODE",
        def = "")

    /**
     * Last license received from the server.
     *
     * - _Values_: [LicenseDeviceResponseEntity] converted to json.
     */
    private val licenseDradeniaPref = EncodedTextPreference(
        key = "KEY_S_LICENSE_DRADENIA",
        def = "")

    /**
     * Time in millis when trial version expires.
     */
    private val trialExpiryPref = LongPreference(
        key = "KEY_L_LICENSE_TRIAL_EXPIRY",
        defaultValue = 0)

    /**
     * Control whether license is required at app start.
     */
    private val requireAtStartPref = BooleanPreference(
        key = "KEY_B_LICENSE_REQUIRE_AT_START",
        default = false)

    /**
     * Control whether license expiration alert should be shown.
     */
    private val expirationDontShowAgainPref = BooleanPreference(
        key = "KEY_B_LICENSE_EXPIRATION_DONT_SHOW_AGAIN",
        default = false)

    /**
     * License mode defined by [R.integer.las_mode].
     */
    private val licenseMode: Int = ResourceHelper.getInt(R.integer.las_mode)
    /**
     * True in both required modes, so code that checks only this also covers the trial variant;
     * isRequiredWithTrial singles out the trial one.
     */
    private val isRequired: Boolean
    private val isRequiredWithTrial: Boolean

    /**
     * Combined flags of all internal preferences.
     */
    @JvmField
    val flags: Int = BooleanPreference.TYPE_FLAG or BooleanPreference.TYPE_FLAG or
            LongPreference.TYPE_FLAG or
            EncodedTextPreference.TYPE_FLAG or EncodedTextPreference.TYPE_FLAG

    val trialExpiry:LongPreference
        get() = trialExpiryPref

    val requireAtStart:BooleanPreference
        get() = requireAtStartPref

    val expirationDontShowAgain:BooleanPreference
        get() = expirationDontShowAgainPref

    val mode: Int
        get() = licenseMode

    val isRequiredMode: Boolean
        get() = isRequired

    val isRequiredWithTrialMode: Boolean
        get() = isRequiredWithTrial
    /**
     * Indicate if some license code is stored.
     *
     * @return `true` if valid license code is stored
     */
    val hasLicenseCode: Boolean
        get() = !licenseCodePref.getValue().isBlank()

    /**
     * Runs once, on first access to the object, so the resource mode is read a single time and
     * never re-evaluated.
     */
    init {
        isRequired = licenseMode == ResourceHelper.getInt(R.integer.VALUE_LAS_MODE_REQUIRED) ||
                licenseMode == ResourceHelper.getInt(R.integer.VALUE_LAS_MODE_REQUIRED_WITH_TRIAL)
        isRequiredWithTrial =
            licenseMode == ResourceHelper.getInt(R.integer.VALUE_LAS_MODE_REQUIRED_WITH_TRIAL)
    }

    /** `true` when a licence is required and neither a licence code nor a valid trial (where one is allowed) is held. */
    val isLocked: Boolean
        get() = isRequired && !hasLicenseCode && !(isRequiredWithTrial && isTrialValid)

    /**
     * Indicate if trial version is still valid.
     *
     * @return `true` if trial version is still valid
     */
    val isTrialValid: Boolean get() {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                "isTrialValid, time: ${System.currentTimeMillis()}, pref: ${trialExpiryPref.getValue()}")
        }
        // Strict comparison: at exactly the expiry time the trial is already invalid, and the
        // default 0 never counts as valid.
        return trialExpiryPref.getValue() > System.currentTimeMillis()
    }

    fun readStoredLicense(): LicenseDeviceResponseEntity? {
        // A blank value means no license is stored. A parse failure is logged with the raw JSON
        // and yields null instead of throwing.
        licenseDradeniaPref.getValue().takeIf { it.isNotBlank() }?.let {
            val moshi = UtilsJsonK.getMoshi()
            return try {
                moshi.adapter(LicenseDeviceResponseEntity::class.java).fromJson(it)
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(logger, null), "fromJson($it)")
                }
                null
            }
        }
        return null
    }

    private fun storeLicense(license: LicenseDeviceResponseEntity?) {
        // the screens read the licence state from the holder
        LicenseHolder.get().data = license?.let { License.from(it) }
        if (license == null) {
            // An empty string is what readStoredLicense treats as "no license".
            licenseDradeniaPref.setValue("")
        } else {
            val json = UtilsJsonK.getMoshi().adapter(LicenseDeviceResponseEntity::class.java)
                .toJson(license)
            licenseDradeniaPref.setValue(json)
        }
    }

    /**
     * Callback emitted from `MainActivity` to indicate, that activity
     * has been initialized.
     */
    fun onMainActivityInitialized(mainActivity: BaseActivity) {

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onMainActivityInitialized, start")
        }
        // no action is needed for disabled mode
        if (licenseMode == ResourceHelper.getInt(R.integer.VALUE_LAS_MODE_DISABLED)) {
            return
        }

        // A running trial takes precedence, so a stored license code is not checked while the
        // trial lasts.
        if (isRequiredWithTrial && trialExpiryPref.getValue() > System.currentTimeMillis()) {
            CoroutineScope(Dispatchers.IO).launch {
                val launchLogger = LogCategory.default
                if (launchLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(launchLogger, null),
                        "onMainActivityInitialized($mainActivity), valid trial defined, testing")
                }
                checkTrial(addSupportAlias = false)
            }
            return
        }

        val licenseCode = licenseCodePref.getValue()
        if (licenseCode.isBlank()) {
            // Without a code, non-required modes just return, and any stored license JSON stays as
            // it is.
            if (isRequired) {
                clearLicense()
                handleLicenseResult(mainActivity, ErrorResult.create(-1))
            }
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val launchLogger = LogCategory.default
            if (launchLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(launchLogger, null),
                    "onMainActivityInitialized($mainActivity), valid license defined, testing")
            }
            val result = activateLicense(licenseCode)
            handleLicenseResult(mainActivity, result)
        }

        // This logs as soon as the coroutine is launched, before activation has finished.
        val endLogger = LogCategory.default
        if (endLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(endLogger, null), "onMainActivityInitialized, end")
        }
    }

    private fun handleLicenseResult(mainActivity: BaseActivity, result: ErrorResult) {
        if (result.isValid) {
            readStoredLicense()?.let {
                val endAt = it.licenseValidTill
                // licenseValidTill is compared in millis; 30 days is 2,592,000,000 ms. An already
                // expired license gives a negative difference and also shows the dialog.
                if (endAt - System.currentTimeMillis() < TimeUnit.DAYS.toMillis(30)) {
                    if (!expirationDontShowAgainPref.getValue()) {
                        LicenseExpirationDialog.show(mainActivity, endAt)
                    }
                } else {
                    // Clearing the flag once more than 30 days remain lets the alert show again in
                    // the next expiry window.
                    expirationDontShowAgainPref.setValue(false)
                }
            }
        } else {
            // Only code 11651 clears the stored code and prompts the user; any other failure keeps
            // the stored code and license.
            if(result.code == 11651) {
                clearLicense()
                // Throws if no activity is currently tracked.
                val activity = ActivityTracker.currentActivity()!!
                DialogBuilder(activity, DialogBuilder.DialogType.WARNING)
                    .setMessage(result.message)
                    .setButton(R.string.insert_code) { _, _, _ ->
                        resetLicense(activity)
                        true
                    }
                    .show()
            }
        }
    }

    fun trialStatusMessage(): ErrorResult {
        val expiresAt = trialExpiryPref

        return when {
            // 0 means no trial was ever set or it was reset. An expired trial stores a past time
            // instead, so it reaches the last branch.
            expiresAt.getValue() == 0L -> {
                // no trial license
                ErrorResult.create(11653)
            }
            expiresAt.getValue() > System.currentTimeMillis() -> {
                // still valid
                ErrorResult.success(
                        title = ResourceHelper.getString(R.string.licence_trial_valid),
                        message = ResourceHelper.getString(R.string.licence_trial_active_till_X,
                            DisplayFormatter.formatDateTimeSpan(expiresAt.getValue(), DisplayFormatter.DateStyle.FULL)))
            }
            else -> {
                // An expired trial still returns a success result, told apart from a valid one
                // only by its title.
                ErrorResult.success(
                        title = ResourceHelper.getString(R.string.license_trial_expired),
                        message = ResourceHelper.getString(R.string.licence_trial_active_till_X,
                            DisplayFormatter.formatDateTimeSpan(expiresAt.getValue(), DisplayFormatter.DateStyle.FULL)))
            }
        }
    }

    /**
     * Call license activation.
     *
     * @param licenseCode  license code to activate
     * @return license result
     */
    suspend fun activateLicense(licenseCode: String): ErrorResult {
        return when (val result = LicenseActivationRequest().fetch(licenseCode)) {
            is LicenseResult.Success -> {
                // Successful activation ends any trial before the code and the server license are
                // saved.
                trialExpiryPref.setValue(0L)
                licenseCodePref.setValue(licenseCode)
                storeLicense(result.value)
                ErrorResult.success()
            }
            is LicenseResult.Failure -> {
                // On failure no preference is changed.
                result.result
            }
        }
    }

    /** Activates [key] as [activateLicense] does, its answer as a licence result. */
    suspend fun loadLicenseWithKey(key: String): LicenseResult<ErrorResult> =
        activateLicense(key).let { if (it.isSuccess) LicenseResult.Success(it) else LicenseResult.Failure(it) }

    private fun clearLicense() {
        licenseCodePref.setValue("")
        storeLicense(null)
    }

    fun resetLicense(activity: BaseActivity) {
        clearLicense()
        trialExpiryPref.setValue(0L)
        requireAtStartPref.setValue(true)
        ActivityTracker.appComponents().licenseNavigation().openLicenseScreen(activity)
    }

    /**
     * Passing true suppresses the failure dialog in onTrialFailed; the startup path passes false
     * and shows it.
     */
    suspend fun checkTrial(): ErrorResult = checkTrial(addSupportAlias = true)

    /**
     * Check trial license.
     *
     * @return message for user
     */
    private suspend fun checkTrial(addSupportAlias: Boolean): ErrorResult {
        // set a new trial period
        return when (val trialActivationStatus = TrialActivationRequest().fetchTrial(Unit)) {
            is LicenseResult.Success -> {
                // Zero remaining stores "now" rather than 0, so the trial later reads as expired
                // (isTrialValid is false) and not as never started.
                if (trialActivationStatus.value.remainingTrialMillis == 0L) {
                    trialExpiryPref.setValue(System.currentTimeMillis())
                    ErrorResult.create(11653,
                            ResourceHelper.getString(R.string.license_trial_expired))
                } else {
                    // Example: 604,800,000 ms remaining (7 days) sets expiry to now plus seven
                    // days.
                    trialExpiryPref.setValue(System.currentTimeMillis() +
                            trialActivationStatus.value.remainingTrialMillis)
                    // the screens read the licence state from the holder
                    LicenseHolder.get().data = License(License.Level.TRIAL)
                    trialStatusMessage()
                }
            }
            is LicenseResult.Failure -> {
                // Throws if no activity is tracked, before the expiry is reset.
                val activity = ActivityTracker.currentActivity()!!
                onTrialFailed(activity, trialActivationStatus.result.message, addSupportAlias)
                trialActivationStatus.result
            }
        }
    }

    /**
     * Resets the trial expiry and, unless [addSupportAlias] is set, shows a warning
     * that offers to insert a license code.
     */
    private fun onTrialFailed(activity: BaseActivity, message: CharSequence, addSupportAlias: Boolean) {
        // Any failure returns the trial to the "no trial" state, so startup no longer takes the
        // trial branch.
        trialExpiryPref.setValue(0L)
        if (addSupportAlias) {
            return
        }
        DialogBuilder(activity, DialogBuilder.DialogType.WARNING)
            .setMessage(message)
            .setButton(R.string.insert_code) { _, _, _ ->
                ActivityTracker.appComponents().licenseNavigation().openLicenseScreen(activity)
                true
            }
            .show()
    }

    /**
     * State of the running trial to show: its validity and end (see [trialStatusMessage]).
     */
    fun getLoadingState(): ErrorResult = trialStatusMessage()

    /**
     * Drop the stored licence and the trial and open the licence screen to enter a new code.
     */
    fun openRenewal(activity: BaseActivity) = resetLicense(activity)

    /**
     * Fetches the license info.
     */
    suspend fun fetchLicenseInfo(): LicenseResult<LicenseInfoEntity> =
            LicenseInfoRequest().fetch(licenseCodePref.getValue())

    /**
     * Fetches the unregister device info.
     */
    suspend fun unregisterDevice(deviceId: String): LicenseResult<UnregisterDeviceResponseEntity> =
            UnregisterDeviceRequest().unregister(deviceId)

    /** The licence state now (this manager). */
    fun current(): LicenseManager = this

    /** True when a licence code is stored (all features). */
    fun isFullFeatured(): Boolean = hasLicenseCode

    /** True when a licence code is stored (as [isFullFeatured]). */
    fun isLicensed(): Boolean = hasLicenseCode

    /** Opens the screen where a licence code is entered. */
    fun enterCode(activity: BaseActivity) {
        ActivityTracker.appComponents().licenseNavigation().openLicenseScreen(activity)
    }

    /** This manager, for the start screen's licence page. */
    val instance: LicenseManager
        get() = this

    /** The licence mode ([R.integer.las_mode]). */
    fun mode(): Int = licenseMode

    /** True while a trial runs. */
    fun isTrial(): Boolean = isTrialValid

    /** Whether the licence page is required at start, read and written. */
    fun requiresAtStart(): SettingValue<Boolean> = SettingValue(requireAtStartPref)

    /** The licence page can't be skipped while the app is locked (see [isLocked]). */
    fun isSkipDisabled(): Boolean = isLocked

    /** A trial can be started in the mode that allows one. */
    fun isTrialSupported(): Boolean = isRequiredWithTrial

    /** Time in millis when the trial ends, 0 when none was started. */
    fun trialEndTime(): SettingValue<Long> = SettingValue(trialExpiryPref)

    /** Checks [licenseCode] with the licence server and stores it when the server accepts it. */
    suspend fun checkLicense(licenseCode: String): ErrorResult = activateLicense(licenseCode)
}
