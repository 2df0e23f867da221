/*
 * Lists three handle kinds: a cursor and the two selection ends.
 */
package app

enum class SelectionHandle {
    Cursor,
    SelectionStart,
    SelectionEnd
}
