package o

import android.app.Activity
import com.dradenia.locus.core.R

/**
 * Opens the screen of a feature ([FeatureIds]) from an activity.
 */
class ActivityNavigator private constructor() {

    /**
     * Opens the shop at [feature] from [activity]. The shop's screens are not part of this build
     * (and the shop is offered only when [app.FeatureFlags.isShopEnabled]): the user is told that
     * the shop can't be reached, as the shop itself tells when it is not allowed.
     */
    fun navigate(activity: Activity?, feature: FeatureIds.Feature) {
        if (activity == null || activity.isFinishing) {
            return
        }
        ToastHelper.showToast(R.string.access_to_store_not_possible, ToastHelper.Duration.LONG)
    }

    companion object {

        /** The navigator of the app. */
        @JvmStatic
        val instance: ActivityNavigator = ActivityNavigator()
    }
}
