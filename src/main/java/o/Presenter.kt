package o

import android.os.Bundle
import android.view.View

/**
 * Presenter of an MVP view: it keeps the screen's state and logic across re-creations of the view,
 * and talks to the view only while it is attached.
 *
 * @param V type of the view
 */
abstract class Presenter<V> {

    /** View attached now, `null` while none is. */
    var view: V? = null
        private set

    /** The presenter was created; [savedState] holds what [onSave] stored, if anything. */
    open fun onCreate(savedState: Bundle?) {}

    /** Store the presenter's state in [state]. */
    open fun onSave(state: Bundle) {}

    /** [view] was attached. */
    open fun onTakeView(view: V) {}

    /** The view was detached. */
    open fun onDropView() {}

    /** The view was resumed; [contentView] is its content. */
    open fun onResume(contentView: View?) {}

    /** The presenter is no longer needed. */
    open fun onDestroy() {}

    fun takeView(view: V) {
        this.view = view
        onTakeView(view)
    }

    fun dropView() {
        onDropView()
        this.view = null
    }
}
