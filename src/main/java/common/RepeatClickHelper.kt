package common

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import o.ErrorReporter

/**
 * Simple class for implementing repeat click for buttons.
 */
class RepeatClickHelper private constructor(
        private val action: Action)
    : View.OnClickListener,
        View.OnTouchListener {

    // main handler for performing actions
    private val handler = Handler()

    // current view instance
    private var view: View? = null
    // how many times we called repeat action
    private var repeatCount = 0
    // used repeat thread (if any)
    private var thread: Thread? = null

    /**
     * A press that produced at least one repeat skips the plain click on release.
     */
    override fun onClick(v: View) {
        // disable standard click if repeat action was used
        if (repeatCount > 0) {
            return
        }
        action.click()
    }

    /**
     * Returning false from onTouch leaves normal click handling to the view, so onClick still
     * fires on release.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // store current view
        view = v

        // process event
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onPressDown()
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> onPressUp()
        }
        return false
    }

    /**
     * Process press down.
     */
    private fun onPressDown() {
        // Resetting after start is fine: the thread sleeps first, and increments run only on the
        // handler, after this line has finished.
        startRepeat()
        repeatCount = 0
    }

    /**
     * Process press up.
     */
    private fun onPressUp() {
        // The thread is not interrupted. It sees the cleared reference at its next check and
        // exits, so one last repeat may still be posted.
        thread = null
        view = null
    }

    /**
     * Starting repeat action.
     */
    private fun startRepeat() {
        // Timing: the first repeat comes about 700 ms after the press (200 + 500), then one every
        // 500 ms while the press is held.
        val thread = object : Thread() {
            override fun run() {
                // catch all potential problems
                try {
                    // wait before proceeding
                    try {
                        sleep(200)
                    } catch (e: InterruptedException) {
                        throw RuntimeException("Wait before actions", e)
                    }

                    while (true) {
                        // check if isn't same thread
                        if (currentThread() !== this@RepeatClickHelper.thread) {
                            break
                        }

                        // wait between action call
                        try {
                            sleep(500)
                        } catch (e: InterruptedException) {
                            throw RuntimeException(
                                    "Could not wait between actions", e)
                        }

                        // check repeat condition
                        if (currentThread() !== this@RepeatClickHelper.thread) {
                            break
                        }

                        // Repeats also stop if the view becomes disabled while it is held.
                        val currentView = view
                        if (currentView == null || !currentView.isEnabled) {
                            break
                        }

                        // call action event
                        handler.post {
                            // update repeat count
                            repeatCount++

                            // pass action to listener
                            action.repeat()
                        }
                    }
                } catch (t: Exception) {
                    // Failures, including a wrapped interruption, are reported and end the
                    // repeating without being rethrown.
                    ErrorReporter.report(t, "startThread()")
                }

            }
        }

        // start repeater thread
        this.thread = thread
        this.thread!!.start()
    }

    interface Action {

        /**
         * Action when client press specific button.
         * Called in UIThread.
         */
        fun click()

        /**
         * Action that should be repeated during press.
         * Called in UIThread.
         */
        fun repeat()
    }

    companion object {

        /**
         * Attach specific repeat action on given view.
         * @param view Non-null view to attach action on it.
         * @param action Non-null repeat action.
         */
        fun attach(view: View, action: Action) {
            // One instance serves as both listeners because the click check depends on
            // repeatCount, which only the touch handling updates. Its Handler binds to the calling
            // thread's looper, so attach must run on the UI thread.
            val anime = RepeatClickHelper(action)
            view.apply {
                setOnClickListener(anime)
                setOnTouchListener(anime)
            }
        }
    }
}
