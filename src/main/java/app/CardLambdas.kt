/*
 * Holds reusable composable lambdas, a horizontal divider and an empty one, as mutable fields.
 */
package app

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

object CardLambdas {

    @JvmField
    var dividerLambda: @Composable () -> Unit = {
        HorizontalDivider()
    }

    /**
     * Just an empty composable.
     */
    @JvmField
    var emptyLambda: @Composable () -> Unit = {
    }

    /**
     * Returns the field's current value, so reassignments reach later callers.
     */
    fun getDividerLambda(): @Composable () -> Unit = dividerLambda

    fun getEmptyLambda(): @Composable () -> Unit = emptyLambda
}
