package o

/**
 * Enumeration of loading modes.
 *  * ALWAYS_LAZY : always use the lazy mechanism
 *  * ALWAYS_DIRECT : always use a direct fetch
 *  * LAZY_WHEN_SHADING : use the lazy mechanism when shading
 */
enum class LoadingMode {
    ALWAYS_LAZY,
    ALWAYS_DIRECT,
    LAZY_WHEN_SHADING
}
