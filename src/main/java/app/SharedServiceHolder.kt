/*
 * SharedServiceHolder lazily creates one SharedService per process and hands it to every caller
 * through get. The fast path reads the volatile field without a lock. Only the first callers fall
 * through to newInstance, which rechecks under synchronization before building the service.
 */
package app

import android.content.Context

object SharedServiceHolder {
    /**
     * Being volatile lets get on any thread see the instance that newInstance publishes, without
     * taking the lock.
     */
    @Volatile
    private var _INSTANCE: SharedService? = null
    private var factory: SharedServiceFactory? = null

    @JvmStatic
    fun get(context: Context): SharedService =
            _INSTANCE ?: newInstance(context)

    // Uses the registered factory first, then the application context if it is a factory, else the default.
    private fun newInstance(context: Context): SharedService = synchronized(this) {
        // Threads that both missed the fast path recheck here, so only the first one builds the
        // instance.
        _INSTANCE ?: run {
            val instance = factory?.newService()
                    ?: run {
                        val applicationContext = context.applicationContext
                        if (applicationContext is SharedServiceFactory) applicationContext.newService()
                        else SharedServices.create(context)
                    }

            // The factory is dropped after the first build, so it is consulted at most once.
            factory = null

            _INSTANCE = instance
            instance
        }
    }
}
