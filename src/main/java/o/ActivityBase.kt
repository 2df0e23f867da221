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
    }

    override fun onResume() {
        super.onResume()
        AppContext.currentActivity = this
    }

    override fun onDestroy() {
        if (AppContext.currentActivity === this) {
            AppContext.currentActivity = null
        }
        super.onDestroy()
    }

    /** The screen's side drawer is shown (screens without a drawer: never). */
    open fun isDrawerVisible(): Boolean = false
}
