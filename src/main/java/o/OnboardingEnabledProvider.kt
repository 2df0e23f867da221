/*
 * Builds the onboarding boolean setting, which is on by default. Invoke forwards to create, so
 * each call of the object yields a new setting.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider for setting "Enable onboarding".
 * @see com.dradenia.locus.core.R.string.pref_onboarding_enabled
 */
object OnboardingEnabledProvider : Function0<BooleanSetting> {
    override fun invoke() = create()

    fun create(): BooleanSetting {
        return BooleanSetting(
            titleRes = R.string.pref_onboarding_enabled,
            descRes = R.string.pref_onboarding_enabled_desc,
            key = "KEY_B_UI_ONBOARDING_ENABLED",
            default = true
        )
    }
}
