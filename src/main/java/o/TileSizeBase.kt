/*
 * Base tile size of 0 for subclasses to override.
 */
package o

abstract class TileSizeBase() {
    open fun tileSize(): Int = 0
}
