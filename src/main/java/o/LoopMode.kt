/*
 * Two loop modes, declared in this order: Restart, then Reverse.
 */
package o

enum class LoopMode {
    Restart,
    Reverse,
}
