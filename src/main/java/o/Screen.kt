package o

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Screen settings of an activity window.
 */
object Screen {

    /**
     * How an activity lays itself out on the screen.
     */
    enum class Mode {
        /** Window with status bar and navigation. */
        NORMAL,
        /** Window without status bar. */
        FULLSCREEN,
        /** Window without status bar and navigation bar. */
        FULL_FULLSCREEN
    }

    /**
     * Apply given mode to the window of the activity.
     */
    @JvmStatic
    fun apply(activity: Activity, mode: Mode) {
        val window = activity.window ?: return
        when (mode) {
            Mode.NORMAL -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and
                        (View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY).inv()
            }
            Mode.FULLSCREEN -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Mode.FULL_FULLSCREEN -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }
}
