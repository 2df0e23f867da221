package common

import android.app.Activity
import app.DialogBuilder
import com.dradenia.locus.gis.features.subscription.SubsInfoDialog
import o.ActivityBase
import com.dradenia.locus.core.gis.R

/**
 * Tells the user that a limit of the licence was reached (the key names the limit, e.g.
 * "LIMIT_PROJECTS").
 */
class LimitHelper private constructor() {

    /** Show that the limit [key] was reached, on [activity]. */
    fun showLimit(key: String, activity: Activity) {
        // the subscription info explains the limit and offers the subscriptions
        if (activity is ActivityBase) {
            SubsInfoDialog.show(activity, key)
            return
        }
        DialogBuilder(activity, DialogBuilder.DialogType.INFO)
                .setMessage(R.string.limit_projects_reached)
                .show()
    }

    companion object {
        private val instance = LimitHelper()

        fun get(): LimitHelper = instance
    }
}
