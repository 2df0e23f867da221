package o

import android.view.View
import kotlinx.android.extensions.LayoutContainer

/**
 * Extended ViewHolder implementation with [isReady] flag available.
 */
interface ViewHolder<T : View> : LayoutContainer {

    /**
     * Flag if ViewHolder is ready to work.
     */
    val isReady: Boolean

    /**
     * Access [View] owned/managed by this ViewHolder.
     */
    override val containerView: T
}
