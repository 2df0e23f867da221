/*
 * Maps one Compose Modifier to another; the overload adds a calculateMinModelLevel flag.
 */
package o

import androidx.compose.ui.Modifier

interface Reprojector {
    fun reproject(input: Modifier): Modifier

    fun reproject(
        input: Modifier,
        calculateMinModelLevel: Boolean,
    ): Modifier
}
