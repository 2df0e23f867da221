package o

import android.app.Application
import android.content.Context

/**
 * The app's context as a background work (such as the check for store updates) needs it: a work
 * may run in a process where no screen has started, so [initialize] sets the application for the
 * app's settings and log, unless it is set already.
 */
class UpdateLog private constructor() {

    fun initialize(context: Context) {
        if (!AppContext.isReady()) {
            (context.applicationContext as? Application)?.let { AppContext.init(it) }
        }
    }

    companion object {
        val current = UpdateLog()
    }
}
