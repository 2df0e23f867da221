package o

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.dradenia.locus.core.R
import common.CustomDialog

/** Hints that explain a part of a screen to the user once. */
object Hints {

    object Overlay {

        /**
         * Hint about the view [anchor] of [activity]: its title, description and picture, shown
         * once for its key (remembered in the settings).
         */
        class HintOverlay(private val activity: Activity, private val anchor: View) {

            private var key = ""
            private var title: CharSequence = ""
            private var description: CharSequence = ""
            private var image: Bitmap? = null

            fun setKey(key: String) {
                this.key = key
            }

            fun setTitle(title: CharSequence) {
                this.title = title
            }

            fun setDescription(description: CharSequence) {
                this.description = description
            }

            fun setImage(image: Bitmap?) {
                this.image = image
            }

            /** Shows the hint, unless it was shown before or its screen is gone. */
            fun show() {
                if (activity.isFinishing || !anchor.isAttachedToWindow || AppSettings.getBoolean(key, false)) {
                    return
                }
                AppSettings.put(key, true)
                val builder = CustomDialog.Builder(activity, true)
                    .setTitle(title)
                    .setMessage(description)
                    .setPositiveButton(R.string.ok, CustomDialog.CLOSE_LISTENER)
                image?.let { builder.setView(ImageView(activity).apply { setImageBitmap(it) }) }
                builder.show()
            }
        }
    }
}
