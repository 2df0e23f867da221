package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.MainActivity
import com.dradenia.android.library.core.features.startScreen.StartScreen

/**
 * Start of the application through the start screen: its state when it is created, and the
 * screen it opens when its pages are passed.
 */
object AppStartup {

    /** The start screen is created (again if [savedInstanceState] is given). */
    fun restoreState(savedInstanceState: Bundle?) {
        StartScreenHelper.onStartScreenCreated(savedInstanceState)
    }

    /**
     * Open [target] (the main screen if null) with [args] from [activity]; a start screen is
     * passed and closes.
     */
    fun startMainActivity(activity: Activity, target: Class<out Activity>?, args: Bundle?) {
        val cls = target ?: MainActivity.activityClass
        if (cls != null) {
            val intent = Intent(activity, cls)
            if (args != null) {
                intent.putExtras(args)
            }
            activity.startActivity(intent)
        } else {
            MainActivity.start(activity)
        }
        if (activity is StartScreen) {
            StartScreenHelper.onStartScreenFinishedSuccess(activity, 0L, 0L)
        } else {
            activity.finish()
        }
    }
}
