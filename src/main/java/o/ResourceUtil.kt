package o

/**
 * The app's resource reader under the shorter name some callers use.
 */
typealias ResourceUtil = ResourceUtils
