/*
 * Lists four merge modes: replace, keep, append, or append-or-replace.
 */
package app

enum class MergeMode {
    REPLACE,

    KEEP,

    APPEND,

    APPEND_OR_REPLACE
}
