package o

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal object EmptyContentLambda4 : Lambda<Unit>(2),
  Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) = content(p1, p2)

  // Draws nothing; only skips the group when the inputs are unchanged.
  public fun content(composer: Composer, dirty: Int) {
    // Mask 1011 ignores the 4 bit, so a $dirty of 6 still skips.
    if ((dirty and 11) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    }
  }
}
