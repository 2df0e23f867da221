/*
 * Declares packing an x and y float pair into one Long and reading each back.
 */
package app

public interface SavedStateConverter {
    public fun pack(x: Float, y: Float): Long
    public fun getX(value: Long): Float
    public fun getY(value: Long): Float
}
