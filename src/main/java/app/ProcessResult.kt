package app

/**
 * Wraps an Int without allocation in most uses. Each bit is tested independently.
 */
@JvmInline
value class ProcessResult(val value: Int) {
  /**
     * Checks if the bit with mask 2 is set.
     * @return `true` if the bit is set
     */
  fun hasBit2(): Boolean {
    return ((value and 2) != 0)
  }

  /**
     * Checks if the bit with mask 1 is set.
     * @return `true` if the bit is set
     */
  fun hasBit1(): Boolean {
    return ((value and 1) != 0)
  }
}
