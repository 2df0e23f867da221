package app

import android.app.Application
import o.AppContext

/**
 * Static access to the application's resources (o.ResourceUtils and friends read them through
 * [AppContext]).
 */
object LegacyResources {

    /**
     * Make the resources of the given application available to the static access.
     */
    fun load(context: Application) {
        if (!AppContext.isReady()) {
            AppContext.init(context)
        }
    }
}
