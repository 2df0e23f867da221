/*
 * A modifier element that computes a new value from a value and the density.
 */
package app

import androidx.compose.ui.Modifier.Element as ModifierElement
import androidx.compose.ui.unit.Density

interface DataModifier : ModifierElement {

    fun modify(density: Density, value: Any?): Any?
}
