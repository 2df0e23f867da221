package com.dradenia.locus.features.dashboard

import android.app.Activity
import android.content.Intent
import app.Logger4
import com.dradenia.locus.gis.core.MainActivityGis
import o.ScreenType

/**
 * Where the dashboard's button cells (item types 5000 to 5003) lead: the main screen, or a screen
 * of a type. The build holds no screen of the dashboard's types (its dashboard screen exists
 * nowhere), so those are only logged.
 */
object Navigator {

    /** Targets within a screen. */
    enum class Target { PROFILE }

    /** Back to the main map screen. */
    fun openHome(activity: Activity) {
        activity.startActivity(Intent(activity, MainActivityGis::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    fun openScreen(activity: Activity, type: ScreenType) {
        Logger4.w(TAG, "openScreen($type), no such screen in this build")
    }

    fun openTarget(activity: Activity, target: Target, type: ScreenType) {
        Logger4.w(TAG, "openTarget($target, $type), no such screen in this build")
    }

    fun openWithMode(activity: Activity, start: Boolean, type: ScreenType) {
        Logger4.w(TAG, "openWithMode($start, $type), no such screen in this build")
    }

    private const val TAG = "Navigator"
}
