package o

import android.app.Activity

/**
 * Opens the screen of a feature ([FeatureIds]) from an activity.
 */
class ActivityNavigator private constructor() {

    /**
     * Opens the shop at [feature] from [activity]: the store screen ([app.StoreActivity]), which
     * tells the user itself when the shop is not offered ([app.FeatureFlags.isStoreEnabled]).
     */
    fun navigate(activity: Activity?, feature: FeatureIds.Feature) {
        if (activity == null || activity.isFinishing) {
            return
        }
        activity.startActivity(android.content.Intent(activity, app.StoreActivity::class.java))
    }

    /** After a sign-out, the sign-in screen ([LoginActivity]) from [activity] for the request [requestId]. */
    fun logoutToLogin(activity: Activity?, requestId: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        activity.startActivity(android.content.Intent(activity, LoginActivity::class.java)
            .putExtra("taskType", 0)
            .putExtra("requestId", requestId))
    }

    companion object {

        /** Opens the store item [itemId] on the store screen ([StoreItemHelper.openItem]). */
        @JvmStatic
        fun openItemDetail(activity: Activity?, itemId: Long) {
            if (activity != null && !activity.isFinishing) {
                StoreItemHelper.openItem(activity, itemId)
            }
        }

        /** The navigator of the app. */
        @JvmStatic
        val instance: ActivityNavigator = ActivityNavigator()
    }
}
