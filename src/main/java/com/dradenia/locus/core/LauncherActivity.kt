package com.dradenia.locus.core

import android.content.Intent
import android.os.Bundle
import com.dradenia.android.library.core.features.startScreen.StartScreen
import o.StartScreenHelper
import app.ActivityLog
import app.CoroutineUtils
import o.CustomActivity
import app.MainActivity
import o.ConfigManager as RemoteConfig
import o.Screen
import o.ResourceUtils
import kotlinx.coroutines.delay
import app.Logger4

/**
 * Launcher activity that optionally waits for the remote config fetch before the main activity
 * is started.
 */
class LauncherActivity : CustomActivity() {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDE METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun getScreenMode(): Screen.Mode = Screen.Mode.FULL_FULLSCREEN

    /**
     * Only waits when the remote_config_force_fetch_activate flag is set; otherwise it forwards at
     * once without inflating a layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityLog.getInstance().log("LauncherActivity, onCreate($savedInstanceState)")

        // check if we have remote activation config enabled
        if (!ResourceUtils.getB(R.bool.remote_config_force_fetch_activate)) {
            // Without the flag the main activity starts immediately and nothing waits for the
            // remote config fetch.
            startMainActivity()
            return
        }

        // set content
        setContentView(R.layout.launcher_activity)

        // define max time before we continue to main app anyway
        CoroutineUtils.launch {
            // Polls up to 51 times (steps 0 to 50) with 100 ms between checks, so the wait is
            // capped at about 5.1 s.
            for (step in 0..50) {
                Logger4.d("step: $step, state: ${RemoteConfig.getState()}")
                when (RemoteConfig.getState()) {
                    // A failed fetch also continues: only reaching a final fetch state matters,
                    // not whether it succeeded.
                    RemoteConfig.Status.ACTIVE_FETCH_FAIL, RemoteConfig.Status.ACTIVE_FETCH_OK -> {
                        // state OK
                        startMainActivity()
                        // Stops the loop so the fallback call below does not start the main
                        // activity a second time.
                        return@launch
                    }
                    else -> Unit
                }

                // sleep for a while
                delay(100)
            }

            // we exit, max time exceeded
            startMainActivity()
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private fun startMainActivity() {
        // Every path out of this activity goes through here.
        ActivityLog.getInstance().log("LauncherActivity, startMainActivity()")
        // on a first start the start screen shows the pages still required
        if (StartScreenHelper.getStartScreenRequiredPages().isNotEmpty()) {
            startActivity(Intent(this, StartScreen::class.java))
        } else {
            MainActivity.start(this)
        }
        // Finishing the launcher keeps it off the back stack, so Back from the main activity does
        // not return here.
        finish()
    }
}
