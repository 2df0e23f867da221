package o

import android.view.View

/**
 * Provides a view.
 */
interface ViewProvider<T : View> : DrawableSetter {
    /**
     * Returns the provided view typed as T.
     */
    fun view(): T
}
