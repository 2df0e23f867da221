/*
 * Holds one shared composable lambda wrapping ComposableLambdaHolderIcon; code outside this object
 * can read it but not replace it.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableLambdaHolder {
    var value: Function2<Composer, Int, Unit> = composableLambdaInstance(1123300368, false, ComposableLambdaHolderIcon) as Function2<Composer, Int, Unit>
        private set
}
