package o

import android.graphics.Color
import android.widget.ImageButton
import android.widget.ImageView

/**
 * Buttons that show a picture (an attachment's image) instead of an icon.
 */
object IconButtons {

    /** Let the picture fill [button], without the button's own background. */
    @JvmStatic
    fun setup(button: ImageButton) {
        button.scaleType = ImageView.ScaleType.CENTER_CROP
        button.setBackgroundColor(Color.TRANSPARENT)
    }
}
