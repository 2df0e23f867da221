package o

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

internal object EmptyContentLambda1 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) = content(p1, p2)

    // Draws nothing; only skips the group when the inputs are unchanged.
    fun content(
        composer: Composer,
        dirty: Int,
    ) {
        // 11 is binary 1011, so the 4 bit is ignored: a $dirty of 6 masks to 2 and skips.
        if ((dirty and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    }
}
