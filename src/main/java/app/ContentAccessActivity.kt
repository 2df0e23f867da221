package app

import o.AppPreferences
import o.FabHelper

import o.BaseActivity
import o.BitmapTools
import o.IconFactory
import o.IconSize
import o.ResourceUtils
import o.StringUtils.hasText
import o.ThemeColors
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.android.library.core.R

/**
 * Simple activity displaying a hint overlay with icon, name and description.
 */
class ContentAccessActivity : BaseActivity() {

    // OVERRIDE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(buildView())
    }

    // PRIVATE

    /**
     * Build UI layout and populate it with incoming arguments.
     */
    @SuppressLint("InflateParams")
    private fun buildView(): View {
        // inflate dialog layout
        val view = View.inflate(this, R.layout.layout_view_hint_overlay, null)

        // adapt background
        val colorGrey = ResourceUtils.getColor(R.color.grey_dark)
        // An alpha of 200 out of 255 makes the grey backdrop about 78% opaque.
        view.setBackgroundColor(ColorUtils.setAlphaComponent(colorGrey, 200))

        // load image
        val imageView = view.findViewById<ImageView>(R.id.image_view_icon)
        // The resource id is checked before the bitmap. If neither extra is present, the icon view
        // is hidden.
        if (intent.hasExtra(EXTRA_ICON_RES_ID)) {
            val iconResId = intent.getIntExtra(EXTRA_ICON_RES_ID, 0)
            IconFactory.fromResource(iconResId)
                .tint(ThemeColors.iconColor)
                .size(IconSize.DEFAULT)
                .into(imageView)
        } else if (intent.hasExtra(EXTRA_ICON_BITMAP)) {
            imageView.setImageBitmap(
                BitmapTools.fromBytes(
                    intent.getByteArrayExtra(
                        EXTRA_ICON_BITMAP
                    )
                )
            )
        } else {
            FabHelper.hide(imageView)
        }

        // load text 1
        val textView01 = view.findViewById<TextView>(R.id.text_view_01)
        // Both a missing and an empty name hide the text view. The description below follows the
        // same rule.
        intent.getCharSequenceExtra(EXTRA_NAME)?.let {
            if (it.isNotEmpty()) {
                textView01.text = it
            } else {
                FabHelper.hide(textView01)
            }
        } ?: FabHelper.hide(textView01)

        // load text 2
        val textView02 = view.findViewById<TextView>(R.id.text_view_02)
        intent.getCharSequenceExtra(EXTRA_DESCRIPTION)?.let {
            if (it.isNotEmpty()) {
                textView02.text = it
            } else {
                FabHelper.hide(textView02)
            }
        } ?: FabHelper.hide(textView02)

        // set click listener for button, finishes activity after the transition
        view.findViewById<Button>(R.id.button_ok).setOnClickListener {
            // Finishing after the transition lets the shared icon animate back before the activity
            // closes.
            supportFinishAfterTransition()
        }

        // register transition name
        ViewCompat.setTransitionName(imageView, intent.getStringExtra(EXTRA_VIEW_TRANSITION_NAME))

        // finalize
        return view
    }

    /**
     * The keys are private, so only Builder writes these extras.
     */
    companion object {

        /**
         * Key represents name. Value is [CharSequence].
         */
        private const val EXTRA_NAME = "EXTRA_NAME"

        /**
         * Key represents description. Value is [CharSequence].
         */
        private const val EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION"

        /**
         * Key represents icon resource ID. Value is [Int].
         */
        private const val EXTRA_ICON_RES_ID = "EXTRA_ICON_RES_ID"

        /**
         * Key represents icon bitmap. Value is ByteArray.
         */
        private const val EXTRA_ICON_BITMAP = "EXTRA_ICON_BITMAP"

        /**
         * Custom transition name for view.
         */
        private const val EXTRA_VIEW_TRANSITION_NAME = "EXTRA_VIEW_TRANSITION_NAME"

        /**
         * Build and start the activity with [Builder] class.
         */
        internal class Builder(private val context: BaseActivity?, private val view: View) {

            // build parameters
            private val transitionName = System.currentTimeMillis().toString()
            /**
             * An empty key skips the show-once preference check, so the hint can be shown
             * repeatedly.
             */
            private var key: String = ""
            private var name: CharSequence = ""
            private var description: CharSequence = ""
            /**
             * Zero means no resource icon. The bitmap is used only in that case.
             */
            private var iconResId: Int = 0
            private var iconBitmap: Bitmap? = null

            // process fields
            fun setName(value: CharSequence) {
                // setName and setDescription return Unit, unlike the other setters, so they cannot
                // be chained.
                name = value
            }
            fun setDescription(value: CharSequence) {
                description = value
            }
            fun setKey(value: String) = apply {
                key = value
            }
            fun setIconResId(value: Int) = apply {
                iconResId = value
            }
            fun setIconBitmap(value: Bitmap) = apply {
                iconBitmap = value
            }

            /**
             * Run UI with set parameters.
             * @return {@code true} if called successfully, otherwise {@code false}
             */
            fun show(): Boolean {
                // with a key set, show only once for that key
                if (hasText(key)) {
                    // check already shown attribute
                    if (AppPreferences.instance().load(key, false)) {
                        return false
                    }
                }

                // Returns false without starting anything when there is no context or it is
                // finishing.
                val context = context
                if (context == null || context.isFinishing) {
                    return false
                }
                if (hasText(key)) {
                    AppPreferences.instance().save(key, true)
                }

                // prepare create intent
                val intent = Intent(Intent(context, ContentAccessActivity::class.java)).apply {
                    putExtra(EXTRA_NAME, name)
                    putExtra(EXTRA_DESCRIPTION, description)
                    // The same timestamp-based name is given to the source view and to this
                    // activity's icon, which pairs them for the scene transition.
                    putExtra(EXTRA_VIEW_TRANSITION_NAME, transitionName)

                    // load data related to icon
                    val iconResIdLocal = iconResId
                    val iconBitmapLocal = iconBitmap
                    // A non-zero resource id wins over the bitmap, so at most one icon extra is
                    // written. The bitmap travels as an encoded byte array.
                    if (iconResIdLocal != 0) {
                        putExtra(EXTRA_ICON_RES_ID, iconResIdLocal)
                    } else if (iconBitmapLocal != null) {
                        putExtra(
                            EXTRA_ICON_BITMAP,
                            BitmapTools.toBytes(iconBitmapLocal)
                        )
                    }
                }
                // The source view gets the transition name before the scene-transition options are
                // built from it.
                ViewCompat.setTransitionName(view, transitionName)
                val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, transitionName)
                ActivityCompat.startActivity(context, intent, optionsCompat.toBundle())
                return true
            }
        }
    }
}
