/*
 * Wraps a fixed value and returns it unchanged. Equality and hash follow the wrapped value, and a
 * null value hashes to 0.
 */
package app

class StaticValueHolder<T>(private val holder: T): ValueHolder<T> {
  override fun value() = holder

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is StaticValueHolder<*>) {
      return false
    }
    
    if (holder != other.holder) {
      return false
    }
    return true
  }
  
  override fun hashCode(): Int {
    return holder?.hashCode() ?: 0
  }
  
  override fun toString(): String = "StaticValueHolder(value=$holder)"
}
