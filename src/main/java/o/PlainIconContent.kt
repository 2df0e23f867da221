/*
 * Composable content that renders its stored icon through IconBuilder.build on each composition.
 */
package o

import androidx.compose.runtime.Composable

internal class PlainIconContent(
        private val icon: IconState,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconBuilder.build(icon = icon)
    }
}
