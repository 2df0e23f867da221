/*
 * Log severities, with priorities ascending from VERBOSE to ERROR.
 */
package o

enum class LogLevel(val priority: Int) {
  VERBOSE(2), // lowest
  DEBUG(3),
  INFO(4),
  WARN(5),
  ERROR(6); // highest

  val value: Int get() = priority

}
