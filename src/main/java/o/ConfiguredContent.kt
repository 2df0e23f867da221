/*
 * Composable content that hands its stored settings to ContentBuilder.build on each composition.
 */
package o

import androidx.compose.runtime.Composable

internal class ConfiguredContent(
        private val enabled: Boolean,
        private val icon: IconState?,
        private val onShow: OnShowListener,
        private val label: Text?,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ContentBuilder.build(
                enabled = enabled,
                showIcon = icon != null,
                onShow = onShow,
                label = label
        )
    }
}
