package o

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

/**
 * View [id] of the activity, looked up on first use; it must be in the activity's layout by then.
 */
fun <T : View> Activity.lazyViewNonNull2(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) {
        findViewById<T>(id) ?: throw IllegalStateException(
            "View ${resources.getResourceEntryName(id)} not found in ${javaClass.simpleName}"
        )
    }
