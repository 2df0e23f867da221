package app

import androidx.compose.runtime.Composer as FragmentState

internal class SkippableContent(
  private val content: (FragmentState, Int) -> Unit,
  private val changed: Int,
) : (FragmentState, Int) -> Unit {
  override operator fun invoke(composer: FragmentState, changed: Int) {
    val emission: Int
    // Skip when the change flags allow it and the composer is skipping; otherwise forward the stored flags.
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Forwards the constructor's flags, not the call's: 0b1010000 shr 3 = 0b1010, which the
      // 0b01110 mask leaves as 0b1010.
      emission = this.changed shr 0x3 and 0b01110
      content(composer, emission)
    } else {
      composer.skipToGroupEnd()
    }
  }
}
