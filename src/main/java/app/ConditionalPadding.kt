package app

class ConditionalPadding(
  private val isGrid: Boolean,
) : (UiModifier, FragmentState, Int) -> UiModifier {
  override operator fun invoke(modifier: UiModifier, composer: FragmentState, changed: Int): UiModifier {
    composer.startReplaceableGroup(-1406164902)
    var newReceiver = if (!isGrid) {
      modifier
    } else {
      // Only in grid mode, an inner group wraps 16 dp of bottom padding and must close before the
      // outer group.
      composer.startReplaceableGroup(-1473626586)
      val isAdded = modifier.padding(
        bottom = 16.0F.toDp(),
      )
      composer.endReplaceableGroup()
      isAdded
    }
    composer.endReplaceableGroup()
    return newReceiver
  }
}
