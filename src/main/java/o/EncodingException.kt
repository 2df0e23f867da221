package o

import android.app.Activity
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Keeps callbacks registered per activity and forwards the results delivered by
 * [DatabaseException] to them.
 */
class EncodingException(
    private var databaseException: DatabaseException?
) : DependencyCycleException {

    /** One registered callback together with the activity it listens on. */
    class PendingCallback(
        val activity: Activity,
        private val executor: Executor,
        val callback: ResultCallback<AuthResult>
    ) {
        /**
         * Kept so a later registration for the same activity can receive this result without
         * registering with the database again.
         */
        var result: AuthResult? = null
            private set

        /** Stores the result and delivers it on the executor. */
        fun deliver(value: AuthResult) {
            result = value
            // The result is stored before dispatch, and the callback runs on the executor rather
            // than on the delivering thread.
            executor.execute { callback.onResult(value) }
        }
    }

    /**
     * Copy-on-write because DatabaseListener iterates without the lock while registrations change
     * it; iteration sees a snapshot.
     */
    val listeners = CopyOnWriteArrayList<PendingCallback>()

    init {
        // The listener is set once at construction; with no database, every request gets an empty
        // result.
        databaseException?.setListener(DatabaseListener())
    }

    override fun getInstanceAsync(
        context: Context,
        executor: Executor,
        callback: ResultCallback<AuthResult>
    ) {
        // Only activity contexts are supported; any other context gets an empty result.
        val activity = context as? Activity
        if (activity == null) {
            // Delivered directly on the calling thread; the executor is not used here.
            callback.onResult(AuthResult(emptyList()))
            return
        }
        lock.withLock {
            val database = databaseException
            if (database == null) {
                // Also delivered on the calling thread, while the lock is held.
                callback.onResult(AuthResult(emptyList()))
                return
            }
            // Checked before the new entry is added; otherwise the entry would count itself and
            // registerActivity would never run.
            val alreadyCollecting = hasActiveListener(activity)
            val entry = PendingCallback(activity, executor, callback)
            listeners += entry
            if (alreadyCollecting) {
                // Just re-deliver whatever the existing registration found for this activity.
                listeners.firstOrNull { it.activity == activity }
                    ?.result
                    ?.let { entry.deliver(it) }
            } else {
                // Only the first registration for an activity registers it with the database.
                database.registerActivity(activity)
            }
        }
    }

    /** Whether any listener is registered for [activity]. */
    private fun hasActiveListener(activity: Activity): Boolean =
        listeners.any { it.activity == activity }

    inner class DatabaseListener : DatabaseException.Listener {
        override fun onAuthResult(activity: Activity, authResult: AuthResult) {
            // Deliver the result to every listener registered for this activity.
            listeners.forEach { entry ->
                if (entry.activity == activity) {
                    entry.deliver(authResult)
                }
            }
        }
    }

    override fun removeListener(callback: ResultCallback<AuthResult>) {
        lock.withLock {
            if (databaseException == null) return
            // Drop every entry registered with this callback, then unregister activities left without listeners.
            val removed = listeners.filter { it.callback === callback }
            // Removed first so detach sees only the remaining entries when deciding to unregister.
            listeners.removeAll(removed)
            removed.forEach { detach(it.activity) }
        }
    }

    private fun detach(activity: Activity) {
        // Keep the activity registered while another listener still uses it.
        if (hasActiveListener(activity)) return
        databaseException?.unregisterActivity(activity)
    }

    companion object {
        /**
         * Volatile so an instance published under the lock is visible to the unlocked first check.
         */
        @Volatile
        private var instance: EncodingException? = null
        private val lock = ReentrantLock()

        fun getInstance(context: Context): EncodingException {
            if (instance == null) {
                lock.withLock {
                    if (instance == null) {
                        // Created once even when createDatabase returns null; later calls do not
                        // retry.
                        instance = EncodingException(createDatabase(context))
                    }
                }
            }
            return instance!!
        }

        /**
         * Catching Throwable covers errors such as missing classes, not only exceptions.
         */
        fun createDatabase(context: Context): DatabaseException? = try {
            // Non-null only when the version is supported and the registrar verifies.
            val credential = DatabaseRegistrar.getVersion()
            if (isAvailable(credential)) {
                DatabaseRegistrar(context).takeIf { it.verify() }
            } else {
                null
            }
        } catch (e: Throwable) {
            // Any failure here just means this feature is unavailable.
            null
        }

        fun isAvailable(credential: PlayGamesAuthCredential?): Boolean {
            if (credential == null) {
                return false
            }
            // A version equal to the minimum counts as available.
            return credential.compareTo(PlayGamesAuthCredential.getMinimumVersion()) >= 0
        }
    }
}
