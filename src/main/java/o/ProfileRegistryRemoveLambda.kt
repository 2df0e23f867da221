/*
 * A no-argument action that opens a remove dialog titled with the profile's label. On confirm, if
 * ProfileRegistry does not contain the profile id, a toast is shown instead. Otherwise the first
 * registered profile becomes active when this profile was the active one, and the profiles
 * fragment is refreshed.
 */
package o

internal class ProfileRegistryRemoveLambda(
    private val enabled: Profile,
    private val context: ToastUtils,
) : Function0<Unit> {
    override operator fun invoke() {
        // Requires a current activity; the !! throws when there is none.
        val activity = ActivityTracker.current()!!
        ActionDialog(activity, ActionDialog.Type.REMOVE)
            .addTitle(enabled.label())
            .addButton { d, w, _ ->
                if (!ProfileRegistry.contains(enabled.profileId())) {
                    // last profile cannot be removed!
                    Toaster.show(
                        ResourceUtils.getString(com.dradenia.locus.core.R.string.unable_to_remove_last_profile)
                    )
                } else {
                    if (enabled.profileId() == ActiveProfile.get().profileId()) {
                        val first = Profile(
                            ProfileRegistry.profiles().idAt(0)
                        )
                        ActiveProfile.set(first)
                    }
                    (context.activeFragment()!! as ProfilesFragment).refresh()
                }
                true
            }
            .show()
    }
}
