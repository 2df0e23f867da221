package o

import android.content.Intent
import android.content.pm.ResolveInfo
import app.ActivityRegistry
import com.dradenia.locus.core.R

/**
 * Actions on the application as a whole.
 */
object AppActions {

    /**
     * Fills [apps] with the installed apps that can be started, one entry an app, or with each of
     * their screens when [screens], sorted by name; the text tells that none were found, null if some were.
     */
    fun buildTitle(apps: MutableList<ResolveInfo>, screens: Boolean): CharSequence? {
        val pm = AppContext.get().packageManager
        val found = if (screens) {
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN), 0)
        } else {
            pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .distinctBy { it.activityInfo.packageName }
        }
        apps.addAll(found.sortedBy { it.loadLabel(pm).toString().lowercase() })
        return if (apps.isEmpty()) ResourceUtils.getString(R.string.nothing_found) else null
    }

    /** Loads the main map's content again (drawn anew). */
    @JvmStatic
    fun startLoading() = AppContext.mapContent().redraw()

    /**
     * Finish the application's inner activities: every living activity except the main one.
     */
    fun finishActivities() {
        val main = AppCore.getMainActivity()
        for (activity in ActivityRegistry.getAll()) {
            if (activity !== main && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /** A task started on [activity] was stopped before its end: the user is told. */
    fun onTaskInterrupted(activity: android.app.Activity) {
        activity.runOnUiThread { ErrorLogger.showToast(com.dradenia.locus.core.R.string.task_interrupted) }
    }

    /**
     * Close the shown step of [activity] as the back button does: the fragment on its back stack,
     * or the screen itself (back to the one below, e.g. the map).
     */
    fun close(activity: androidx.activity.ComponentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
    }
}

/** Row of the installed app (or its screen) this entry stands for: its name and icon; the entry is its value. */
fun ResolveInfo.toAppItem(): SpinnerItem {
    val pm = AppContext.get().packageManager
    val info = this
    return SpinnerItem(0L) {
        title = loadLabel(pm)
        icon = loadIcon(pm)
        value = info
    }
}
