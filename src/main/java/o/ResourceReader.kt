package o

/**
 * Values of the application's resources, under the name these callers use: [ResourceUtils].
 */
typealias ResourceReader = ResourceUtils
