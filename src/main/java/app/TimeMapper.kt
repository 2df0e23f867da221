/*
 * Contract for mapping times between local and global scales and for transforming float arrays.
 */
package app

interface TimeMapper {
  fun transform(xs: FloatArray)
  fun toGlobal(timeMs:Long) : Long
  fun toLocal(gt:Long) : Long
}
