/*
 * Turns an accumulated processed weight into a percentage and publishes message and percent pairs
 * to a progress sink. On success it finishes the sink with 100 percent, but only while the sink is
 * still running.
 */
package o

import com.dradenia.locus.core.R
import o.ProgressSink.ProgressState

internal class ProgressTracker(
        private val rootProgress: ProgressItem,
        /**
         * Sink to which progress information is published.
         */
        private val sink: ProgressSink<Pair<CharSequence, Int>>,
        /**
         * Amount already processed.
         */
        private var processed: Long,
        /**
         * Total amount to process.
         */
        private val totalItems: Long) {

    /**
     * Calculate current progress status from [processed] variable.
     * @return progress status.
     */
    fun percent(): Int {
        return if (processed > 0) {
            // Any positive progress shows at least 1: 5 of 1000 gives 500/1000 = 0, which is
            // raised to 1. totalItems must be nonzero here.
            Math.max(1, (100 * processed / totalItems).toInt())
        } else {
            0
        }
    }

    fun report(message: CharSequence) {
        sink.write(value = Pair(message, percent()))
    }

    fun fail(errorResult: ErrorResult) {
        sink.fail(errorResult)
    }

    fun succeed() {
        if (sink.state() is ProgressState.Running) {
            sink.finish(Pair(ResourceUtils.get(R.string.process_successful), 100))
        }
    }

    fun addItem(currentItem: ProgressItem): Boolean {
        val previousMessage = currentItem.previous()?.text() ?: ""
        val rootMessage = rootProgress.text()!!
        // Strips the root text's length from the front of the previous item's text, so the root
        // text must be non-null and no longer than that text.
        val itemMessage = if (previousMessage.isEmpty()) previousMessage else previousMessage.substring(rootMessage.length)

        report(itemMessage + "\n" + currentItem.suffix())
        return true
    }

    fun advance(item: ProgressItem) {
        processed += item.weight()
    }
}
