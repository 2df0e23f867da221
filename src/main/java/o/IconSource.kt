package o

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/** Source of a list icon: a drawable resource or a ready drawable. */
sealed class IconSource {

    class ResourceIcon(@DrawableRes val resId: Int) : IconSource()

    class DrawableProvider(val drawable: Drawable?) : IconSource()
}
