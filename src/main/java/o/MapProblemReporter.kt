/*
 * Collects map files that could not be added, keeping one entry per file, in a lazily created
 * shared reporter, and later shows them all in one warning dialog. Callers queue problems through
 * getInstance().addProblem. showIfAny builds one list row per problem, posts the dialog to the UI
 * thread, clears the queue and drops the shared reporter, so the next getInstance starts empty. If
 * the activity is null or finishing, nothing is shown and the queued problems are kept.
 */
package o

import android.app.Activity
import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import java.io.File
import common.CustomDialog as AppDialog

class MapProblemReporter private constructor() {
    private val problems: MutableList<Problem> = ArrayList()

    private fun log(message: String) = app.Logger4.d("MapProblemReporter", message)

    /**
     * Only the first message for a file is kept: a later call with an equal File is ignored, even
     * if its message differs.
     */
    fun addProblem(file: File, message: String) {
        log("addProblem($file, $message)")

        for (problem in problems) {
            if (problem.file == file) return
        }

        problems.add(Problem(file, message))
    }

    private fun showAndDestroy(context: Activity?) {
        if (context == null || context.isFinishing) {
            log("showProblemsAndDestroy($context), invalid activity")
            return
        }

        val items = ArrayList<ListItem>()
        for (pos in problems.indices) {
            val problem = problems[pos]

            // The row's id is the problem's index in the queue, so rows are numbered 0, 1, 2 in
            // the order the problems were added.
            ListItem(pos).apply {
                setIcon(
                    R.drawable.ic_map
                )
                val name = problem.file.name

                val text = SpannableStringBuilder().apply {
                    appendStyled(ResourceUtils.get(R.string.file), textStyle = 1)
                    append(": ${problem.file.parent}/ ")
                    Spans.appendStyled(this, name, 1, ThemeColors.fileNameStyle.color())
                    append("\n\n")
                    appendStyled(ResourceUtils.get(R.string.error), textStyle = 1)
                    append(": ")
                    append(problem.message)
                }
                setTitle(text)
            }
            .also {
                items.add(it)
            }
        }
        // The rows are fully built before posting, so clearing the queue right after posting does
        // not empty a dialog that has not run yet.
        context.runOnUiThread {
            showDialog(context, items)
        }
        problems.clear()

        // Dropping the reference makes the next getInstance create a fresh reporter with an empty
        // queue.
        instance = null
    }

    companion object {
        @Volatile
        private var instance: MapProblemReporter? = null
        private val lock = Any()

        fun getInstance(): MapProblemReporter {
            var local = instance
            if (local == null) {
                synchronized(lock) {
                    local = instance
                    if (local == null) {
                        local = MapProblemReporter()
                        instance = local
                    }
                }
            }
            return local!!
        }

        /**
         * Returns true whenever a non-empty reporter exists, even if the activity was invalid and
         * no dialog was shown; it returns false when there is no reporter or its queue is empty.
         */
        fun showIfAny(context: Activity?): Boolean {
            instance?.let {
                if (it.problems.isEmpty()) return@let
                it.showAndDestroy(context)
                return true
            }
            return false
        }

        private fun showDialog(context: Activity, items: ArrayList<ListItem>) {
            val rv = ItemListView(context).apply {
                setItems(items)
            }.getView()
            AppDialog.Builder(context, true)
                .setTitle(
                    R.string.problem_with_map_adding,
                    R.drawable.ic_warning
                )
                .setContent(rv, true)
                .show()
        }
    }

    private inner class Problem(val file: File, val message: String)
}
