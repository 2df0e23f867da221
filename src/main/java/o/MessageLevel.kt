/*
 * Three message levels; ordinals run IDEA 0, INFO 1, WARNING 2.
 */
package o

enum class MessageLevel {
    IDEA,
    INFO,
    WARNING
}
