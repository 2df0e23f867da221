/*
 * Holds one log tag, built once by Logger.formatTag when the object is first used.
 */
package o

object ConstraintsTag {
    val tag: String = Logger.formatTag("WorkConstraintsTracker")
}
