/*
 * Enumerates three child drawing-order modes; the constants carry no data or behavior.
 */
package o

enum class ChildDrawingOrder { None, Selection, Cursor }
