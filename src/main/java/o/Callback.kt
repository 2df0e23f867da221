/*
 * Names four sources, from memory cache to network; ordinals follow declaration order.
 */
package o

public enum class Callback {
    MEMORY_CACHE,
    MEMORY,
    DISK,
    NETWORK
}
