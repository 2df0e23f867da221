/*
 * Holds shared callbacks applied to setParentReference nodes, plus a reader that resolves a
 * getResource to its value.
 */
package o

object NodeCallbacks {
  val defaultValueReader: getParentReference =
    object : getParentReference {
      // Gets the value by calling IconCompatParcelizer on the resource and reading the result.
      override fun <T> `MediaBrowserCompat$CustomActionResultReceiver`(resource: getResource<T>): T {
        return resource.IconCompatParcelizer().read()
      }
    }

  val ensureStoreCallback: Function1<setParentReference, Unit> = { node ->
    node.ensureViewModelStore()
  }

  val drawnReporterCallback: Function1<setParentReference, Unit> = { node ->
    node.getFullyDrawnReporter()
  }

  /**
   * The node must be a ParentReferenceEntity, and its state must be non-null and of the lambda
   * type. Otherwise the cast or the !! throws.
   */
  fun readNodeFlag(node: setParentReference) : Boolean {
    val state = getPath.RemoteActionCompatParcelizer(
      node as ParentReferenceEntity
    ).onActivityResult().`MediaBrowserCompat$CustomActionResultReceiver`()
    return (state!! as `$r8$lambda$ljJWyGtuGM5YF9b1kRWyqB_SwCw`).write()
  }
}
