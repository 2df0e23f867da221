package app

import o.BaseActivity

import android.content.Context
import android.content.Intent

/**
 * Finishes itself in onStart, so nothing of it stays on screen after launch.
 */
class BringToFrontActivity : BaseActivity() {

    override fun onStart() {
        // show log
        val logConfig = LogConfig.current()
        if (logConfig.level.priority <= LogLevel.DEBUG.priority) {
            Logger2.d(null, LogTags.tagFor(logConfig, null), "onStart()")
        }

        // call super and close this activity
        super.onStart()
        // finish() comes after super.onStart(), which must always be called.
        finish()
    }

    companion object {

        fun bringToFront(context: Context) {
            // show log
            val logConfig = LogConfig.current()
            if (logConfig.level.priority <= LogLevel.DEBUG.priority) {
                Logger2.d(null, LogTags.tagFor(logConfig, null), "bringToFront($context)")
            }
            // A failed launch is logged and never rethrown to the caller.
            try {

                ActivityStarter.start(context,
                    Intent(context, BringToFrontActivity::class.java).apply {
                        // Needed when the given context is not an activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }, null)

            } catch (e: Exception) {
                val errorConfig = LogConfig.current()
                if (errorConfig.level.priority <= LogLevel.ERROR.priority) {
                    Logger2.e(e, LogTags.tagFor(errorConfig, null), "bringToFront($context)")
                }
            }
        }
    }
}
