package o

import android.os.Handler
import android.os.Looper
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.locus.core.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the work of a [TaskCallback] on a background thread and reports its progress to a [Host]
 * (a dialog showing the task) on the main thread. Also runs single blocks of code on the main or
 * a background thread.
 */
open class TaskRunner @JvmOverloads constructor(
    val callback: TaskCallback? = null,
    private val host: Host? = null
) {

    /**
     * Shows a running task.
     */
    interface Host {

        /** Set the title shown for the task. */
        fun setTitleText(title: CharSequence) {}

        /** Set the text shown beside the progress. */
        fun setProgressText(progress: CharSequence) {}

        /** Show the progress [progress] of the task. */
        fun updateProgress(vararg progress: Int?) {}

        /** The background work of the task is done. */
        fun finishTask() {}
    }

    @Volatile
    private var cancelled = false

    /** True if the task was cancelled. */
    fun isCancelled(): Boolean = cancelled

    /** Start the task: [TaskCallback.doInBackground] runs on a background thread. */
    fun execute(): TaskRunner {
        val cb = callback ?: return this
        cb.onPreExecute()
        executor.execute {
            cb.doInBackground(this)
            runOnUi {
                if (cancelled) {
                    cb.onCancelled()
                } else {
                    cb.onPostExecute()
                    cb.onFinished()
                    host?.finishTask()
                }
            }
        }
        return this
    }

    /** Same as [execute]. */
    fun run(): TaskRunner = execute()

    /** Cancel the task; its work should check [isCancelled] and stop. */
    @JvmOverloads
    fun cancel(mayInterrupt: Boolean = false) {
        cancelled = true
    }

    /** Show the title [text] for the task. */
    fun updateTitle(text: CharSequence) {
        host?.let { runOnUi { it.setTitleText(text) } }
    }

    /** Show the text [text] beside the progress of the task. */
    fun updateProgressText(text: CharSequence) {
        host?.let { runOnUi { it.setProgressText(text) } }
    }

    /** Show the progress [progress] of the task. */
    fun setProgress(progress: Int) {
        host?.let { runOnUi { it.updateProgress(progress) } }
    }

    fun publishProgress(progress: Int) = setProgress(progress)

    fun updateProgress(progress: Int) = setProgress(progress)

    /** What a task asks of the user's sign-in: NOT_NEEDED, no fresh sign-in. */
    enum class Requirement { NOT_NEEDED }

    /** Receives the result a task gives, or the failure shown instead. */
    interface ResultCallback<T> {
        fun onSuccess(result: T)
        fun onFailure(result: EmptyStateItem)
    }

    companion object {

        private val executor: ExecutorService = Executors.newCachedThreadPool()

        private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        /** Run [action] on a background thread. */
        @JvmStatic
        fun run(action: Runnable) {
            executor.execute(action)
        }

        /** Run [action] on the main thread (at once if called on it). */
        @JvmStatic
        fun runOnUi(action: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                mainHandler.post(action)
            }
        }

        /** Run [action] on the main thread later. */
        @JvmStatic
        fun post(action: Runnable) {
            mainHandler.post(action)
        }

        /** Run [action] on the main thread after [delay] ms. */
        @JvmStatic
        fun postDelayed(delay: Long, action: Runnable) {
            mainHandler.postDelayed(action, delay)
        }

        @JvmStatic
        fun runDelayed(delay: Long, action: Runnable) = postDelayed(delay, action)

        /** Run [action] on a background thread. */
        @JvmStatic
        fun execute(action: Runnable) = run(action)

        @JvmStatic
        fun launch(action: Runnable) = run(action)

        /** Run [action] on the main thread after [delay] ms. */
        fun delayed(delay: Long, action: Runnable) = postDelayed(delay, action)

        /**
         * Gives [callback] the account of the signed-in user (the store's profile) that the task
         * [requestCode] needs, on the main thread, or a failure (login required) when no one is
         * signed in. [requirement] says the sign-in is taken as it is.
         */
        @JvmStatic
        fun execute(requestCode: Int, callback: ResultCallback<UserProfileStore>, interactive: Boolean,
                    requirement: Requirement, mode: ExecutionMode) {
            val user = AppSettings.userProfile
            post {
                if (user != null) callback.onSuccess(user)
                else callback.onFailure(EmptyStateItem.create(requestCode, ResourceUtils.getS(R.string.login_required)))
            }
        }

        /** The companion itself, for callers that reach these helpers through an instance. */
        @JvmStatic
        val instance: Companion
            get() = this
    }

    /** Show the message [text] for the task. */
    fun setMessage(text: CharSequence) = updateProgressText(text)
}
