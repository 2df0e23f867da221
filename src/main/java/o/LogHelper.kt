/*
 * Logs an error only if the category allows ERROR; the message is built lazily.
 */
package o
import app.Logger4

fun log(category: LogCategory, suffix: String?, e: Throwable?, message: () -> String) {
  if (category.minPriority.priority <= LogLevel.ERROR.priority) {
    Logger4.e(e, LogFormatter.format(category, suffix), message())
  }
}
