package o

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable

/**
 * Which icon a composable shows; [Resource] is an icon of a drawable, tinted in the colour of its place.
 */
sealed class IconSpec {

    @Composable
    abstract fun draw()

    class Resource(@DrawableRes val resId: Int) : IconSpec() {

        @Composable
        override fun draw() = UiIcon.Tinted(resId).draw()
    }
}
