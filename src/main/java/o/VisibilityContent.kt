/*
 * Renders a clickable icon bound to a Boolean MutableState supplied by its creator: clicking flips
 * the flag, and the icon shows the visibility drawable while true and the hide drawable while
 * false.
 */
package o

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class VisibilityContent(
        private val visibleState: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ClickableContainer.Container(
                onClick = {
                    VisibilityState.setVisible(
                            visibleState,
                            !VisibilityState.isVisible(visibleState)
                    )
                },
                content = {
                    IconButton.Icon(
                            icon = IconSpec(
                                    if (VisibilityState.isVisible(visibleState))
                                        com.dradenia.android.library.core.R.drawable.ic_visibility
                                    else
                                        com.dradenia.android.library.core.R.drawable.ic_hide
                            )
                    )
                }
        )
    }
}
