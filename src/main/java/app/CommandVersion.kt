/*
 * Supplies default styling for a component from componentType. Shape and color are resolved
 * through tokens. Four Dp values are packed into StateValues, and the caller can override each
 * one.
 */
package app

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

object CommandVersion {
    private val defaultValue = UserData.size()

    @Composable
    fun shape(): Type {
        val shape: Type = resolveType(componentType.shapeToken())
        return shape
    }

    @Composable
    fun color(): Long {
        val color = resolveColor(componentType.colorToken())
        return color
    }

    @Composable
    fun elevation(
        defaultValue: Dp = componentType.defaultValue(),
        firstStateValue: Dp = componentType.firstStateValue(),
        secondStateValue: Dp = componentType.secondStateValue(),
        thirdStateValue: Dp = componentType.thirdStateValue()
    ): StateValues {
        // Arguments go in the same order as the parameters: default first, then the first, second
        // and third state values.
        val cardElevation = StateValues(defaultValue, firstStateValue, secondStateValue, thirdStateValue)
        return cardElevation
    }
}
