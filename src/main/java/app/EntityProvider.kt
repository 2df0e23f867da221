/*
 * Holds a nullable lambda that yields layout coordinates; setProvider replaces or clears it.
 */
package app

import androidx.compose.ui.layout.LayoutCoordinates

class EntityProvider(
    private var provider: (() -> LayoutCoordinates)? = null,
) : LayoutCoordinatesHolder {
    fun setProvider(newProvider: (() -> LayoutCoordinates)?) {
        provider = newProvider
    }
}
