/*
 * Forwards lifecycle and change callbacks for a StabilizedGpsActivity. Creation and pause reach
 * owner(), while the indexed attach, change and update calls go to host().
 */
package o

class GpsActivityHandler(activity: StabilizedGpsActivity) : ActivityHolder<StabilizedGpsActivity>(activity) {
    override fun onCreated() {
        owner().initContent()
    }

    override fun attach(i: Int, activity: StabilizedGpsActivity) {
        host().rebind(i, activity)
    }

    override fun onChanged(i: Int, next: Int) {
        host().update(i, next)
    }

    override fun onUpdated(i: Int, next: Int, extra: Int) {
        host().refresh(i, next, extra)
    }

    override fun onPause() {
        super.onPause()
        // The base pause logic runs first; the pause listener is notified only if owner() returns
        // one.
        owner().pauseListener()?.onPaused()
    }
}
