package o

import android.view.View

/**
 * Extended ViewHolder implementation with [isReady] flag available.
 */
interface ViewHolder<T : View> : Restorable {

    /**
     * Flag if ViewHolder is ready to work.
     */
    val isReady: Boolean

    /**
     * Access [View] owned/managed by this ViewHolder.
     */
    val containerView: T
}
