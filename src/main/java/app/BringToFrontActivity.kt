/*
 * Starts a throwaway activity that closes itself as soon as it starts, so launching it shows no
 * screen of its own. Both entry points write a debug log only when the default log category lets
 * DEBUG through. A failed launch is logged as an error instead of being thrown.
 */
package app

import o.BaseActivity

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class BringToFrontActivity : BaseActivity() {

    override fun onStart() {
        // show log
        val logConfig = LogCategory.default
        // Logs only when the category's minimum priority is at or below DEBUG, so raising that
        // threshold silences this line.
        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logConfig, null), "onStart()")
        }

        // call super and close this activity
        super.onStart()
        // finish() comes right after super.onStart(), so the activity closes on its first start.
        finish()
    }

    companion object {

        fun bringToFront(context: Context) {
            // show log
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "bringToFront($context)")
            }
            try {

                ContextCompat.startActivity(context,
                    Intent(context, BringToFrontActivity::class.java).apply {
                        // NEW_TASK lets the launch work from a context that is not an activity,
                        // such as a service or the application context.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }, null)

            } catch (e: Exception) {
                // Any exception from the launch is caught here, and it is logged only when ERROR
                // passes the category threshold.
                val errorConfig = LogCategory.default
                if (errorConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(errorConfig, null), "bringToFront($context)")
                }
            }
        }
    }
}
