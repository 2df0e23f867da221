/*
 * Computes a Long by folding each child transition of the container into an accumulator, then
 * combining that total with the negation of duration.read applied to a value converted from 64f.
 */
package o

// Adds up the offsets of all children, then applies a shift of -64 converted units
internal object  ChildOffsetSum : setReleaseBlock {
  override fun IconCompatParcelizer(
    duration: setZoomTransitionDuration,
    container: getCod,
    l: Long
  ): Long {
    val childTransitions = container.`MediaBrowserCompat$CustomActionResultReceiver`()
    // The accumulator starts from the default element of getAcknowledgeState, so a container with
    // no children yields that start value combined with the final shift.
    var result = getAcknowledgeState.write(getAcknowledgeState.`MediaBrowserCompat$CustomActionResultReceiver`.write())
    val indices = childTransitions.indices
    for (i in indices) {
      val transition = childTransitions[i]
      // Each pass unwraps the accumulator, combines it with the child's value, and wraps it again.
      result = result.RemoteActionCompatParcelizer().let {
        getAcknowledgeState.write(
          getAcknowledgeState.read(
            it,
            transition.`MediaBrowserCompat$MediaItem`()
          )
        )
      }
    }
    return getAcknowledgeState.`MediaBrowserCompat$CustomActionResultReceiver`(result.RemoteActionCompatParcelizer(), -duration.read(
      setFitBars.IconCompatParcelizer(64f)))
  }
}
