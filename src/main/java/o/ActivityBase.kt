package o

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Activity that keeps the application informed about its life: the current activity in
 * [AppContext].
 */
abstract class ActivityBase : CustomActivity(), ActivityVisibility {

    override fun isActivityVisible(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.currentActivity = this
        onCreateActivity(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        AppContext.currentActivity = this
        onResumeActivity()
    }

    override fun onDestroy() {
        if (AppContext.currentActivity === this) {
            AppContext.currentActivity = null
        }
        super.onDestroy()
    }

    /** The screen's side drawer is shown (screens without a drawer: never). */
    open fun isDrawerVisible(): Boolean = false

    /** Root view of the screen's content, set once the content is shown. */
    lateinit var rootView: android.view.View

    /** The screen is created (called from [onCreate], before the subclass's own work). */
    open fun onCreateActivity(savedInstanceState: Bundle?) {}

    /** Store the screen's state in [outState]. */
    open fun onSaveState(outState: Bundle) {}

    /** The screen is resumed. */
    open fun onResumeActivity() {}

    /** The screen is paused. */
    open fun onPauseActivity() {}

    /** The screen ends for good (it is finishing, not re-created for a configuration change). */
    fun isFinalDestroy(): Boolean = isFinishing && !isChangingConfigurations

    /** A back press; `true` if the screen used it up. */
    open fun onBackEvent(e: BackEvent): Boolean = false

    /** A back press of the kind [type]. */
    class BackEvent(val type: CustomActivity.BackPressType)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveState(outState)
    }

    override fun onPause() {
        onPauseActivity()
        super.onPause()
    }

    override fun handleBackPress(type: CustomActivity.BackPressType): Boolean =
        onBackEvent(BackEvent(type)) || super.handleBackPress(type)
}
