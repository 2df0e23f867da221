/*
 * Builds focusable modifier chains. read appends a FocusableElement tied to the given interaction
 * source only when enabled; otherwise it appends the empty Modifier and leaves the chain as it
 * was. write puts inNonTouchModeElement ahead of that focusable part and wraps the result with
 * inspector details recording enabled and the interaction source.
 */
@file:JvmName("ParcelableSnapshotMutableFloatState")

package o

import androidx.compose.ui.Modifier

import androidx.compose.foundation.FocusableElement

/**
 * Picks an inspector lambda that records "focusGroup" when EnumerationsViewModel.write() is true,
 * or a fallback otherwise.
 */
private val keyModule = EnumerationSelectionViewModel_HiltModules.KeyModule(
  if (EnumerationsViewModel.write()) { info: AddEditRuleDialog -> info.write("focusGroup") }
  else EnumerationsViewModel.IconCompatParcelizer()
)

// Element creating ParcelableSnapshotMutableIntState nodes; instances are compared by identity
private val inNonTouchModeElement = object : setBounds() {
  override fun `MediaBrowserCompat$CustomActionResultReceiver`(): Modifier.RemoteActionCompatParcelizer =
    createNode()

  fun createNode(): ParcelableSnapshotMutableIntState = ParcelableSnapshotMutableIntState()

  override fun hashCode(): Int = System.identityHashCode(this)

  override fun equals(other: Any?): Boolean = this === other

  // Updating an existing node does nothing, so a node keeps its first state for as long as it
  // lives.
  override fun read(node: Modifier.RemoteActionCompatParcelizer) {}
}

fun read(defined: Modifier, enabled: Boolean, duration: setTransitionDuration?): Modifier {
  val elem = if (enabled) getIdentifier.read(
    FocusableElement(
      duration
    )
  ) else Modifier

  return defined.IconCompatParcelizer(elem)
}

fun write(defined: Modifier, enabled: Boolean, duration: setTransitionDuration?): Modifier {
  val inspectorInfo: (AddEditRuleDialog) -> Unit = { info ->
    info.write("focusableInNonTouchMode")
    info.write().write("enabled", enabled)
    info.write().write("interactionSource", duration)
  }

  // Because the element matches only itself, the same singleton instance compares equal across
  // recompositions.
  return EnumerationsViewModel.read(defined, inspectorInfo,
    read(Modifier.IconCompatParcelizer(inNonTouchModeElement), enabled, duration))
}
