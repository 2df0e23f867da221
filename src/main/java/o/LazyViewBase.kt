/*
 * Subclasses supply the view factory, the binding step and the accepts check; obtainView keeps one
 * view per instance, so bind must reset any state left behind by the previous payload.
 */
package o

import android.view.View

abstract class LazyViewBase {
    
    var config: ViewConfig? = null
        private set
    
    private var cachedView: View? = null
    
    protected abstract fun createView(): View
    
    protected abstract fun bind(view: View, host: ViewHost, payload: ViewPayload)
    
    abstract fun accepts(payload: ViewPayload, diagMode: Boolean): Boolean
    
    fun obtainView(host: ViewHost, payload: ViewPayload): View {
        // view is created once and re-bound on every request
        if (cachedView == null) {
            cachedView = createView()
        }
        bind(cachedView!!, host, payload)
        return cachedView!!
    }
}
