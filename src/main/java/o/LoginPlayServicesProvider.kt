/*
 * Builds the Play Services sign-in setting with its title and description texts, and sets its
 * availability from the module check on the current context.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider for setting "Allow Google Play Services sign in".
 * @see com.dradenia.locus.core.R.string.pref_allow_login_play_services
 */
object LoginPlayServicesProvider : Function0<LoginPlayServicesSetting> {
    /**
     * Each call builds a fresh setting through create.
     */
    override fun invoke() = create()

    fun create(): LoginPlayServicesSetting {
        return LoginPlayServicesSetting(
            titleRes = R.string.pref_allow_login_play_services,
            descRes = R.string.pref_allow_login_play_services_desc
        ).apply {
            setAvailable(ModuleInfo.isAvailable(ActivityProvider.currentContext()))
        }
    }
}
