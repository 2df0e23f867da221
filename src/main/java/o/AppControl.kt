package o

import android.content.Intent

/**
 * Control of the running application.
 */
object AppControl {

    /**
     * Starts the app again from its launcher screen in a new task and ends this process, so every
     * screen is built again (e.g. in a newly chosen language).
     */
    fun restart() {
        val ctx = AppContext.get()
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: return
        ctx.startActivity(Intent.makeRestartActivityTask(launch.component))
        Runtime.getRuntime().exit(0)
    }

    /** Closes the screens of the app from [activity] on. */
    fun exit(activity: android.app.Activity) {
        activity.finishAffinity()
    }
}
