package o

import java.util.concurrent.ExecutionException
import app.Logger4

object TaskScheduler {

    // ======================== SCHEDULING ========================

    fun reportError(tag: String, builder: getPorts.IconCompatParcelizer, policy: FirebaseRemoteConfigClientException) {
        getControlLines.`MediaBrowserCompat$CustomActionResultReceiver`(AppContext.get())
                .RemoteActionCompatParcelizer(tag, policy, builder.MediaDescriptionCompat() as getPorts)
    }

    // ======================== RUNNING ========================

    @Throws(InterruptedException::class, ExecutionException::class)
    fun isRunning(tag: String): Boolean {
        val existing = getControlLines.`MediaBrowserCompat$CustomActionResultReceiver`(AppContext.get())
                .IconCompatParcelizer(tag)
                .get()
                .firstOrNull()
        if (existing != null) {
            Logger4.d("  existing task: " + existing.read() + ", state: " + existing.IconCompatParcelizer())
        }
        // Returns false when no entry exists for the tag.
        return existing?.IconCompatParcelizer() === openSingleInterface.IconCompatParcelizer.RUNNING
    }

    // ======================== CANCEL RUN ========================

    /**
     * Cancels run for given tag.
     */
    fun cancel(tag: String) {
        // Cancels work by tag only; nothing in the task queue changes.
        getControlLines.`MediaBrowserCompat$CustomActionResultReceiver`(AppContext.get()).write(tag)
    }
}
