package o

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.android.library.core.R

/**
 * Simple extension of base view to provide standard grid view button.
 */
class GridButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseButtonView(context, attrs, defStyleAttr) {

    /**
     * Initialize grid button.
     */
    init {
        // setup inner layout
        View.inflate(context, R.layout.view_grid_button_inner, this)
    }

    /**
     * Icon image view.
     */
    val icon: ImageView = findViewById(R.id.image_view_icon)

    /**
     * Features image view.
     */
    val features: ImageView = findViewById(R.id.image_view_features)

    /**
     * Eventually overlay image view.
     */
    private val badge: ImageView = findViewById(R.id.image_view_badge)

    /**
     * Title text view.
     */
    private val titleView: TextView = findViewById(R.id.text_view_title)

    /**
     * Setup current view with provided [GridItem].
     */
    fun setupFromItem(e: GridItem) {
        // setup texts
        title = e.title()

        // setup image
        e.image()?.let {
            // An Int is treated as a size spec, not a resource id. Other types are logged and
            // ignored.
            when (it) {
                is Int -> setTitleSizeSpec(it)
                is Drawable -> setDrawable(it)
                is Bitmap -> setDrawable(it.toDrawable())
                else -> PartMapLog.log("Unknown image: $it")
            }
        }
    }

    /**
     * Title text. Setting it updates [titleView] and fades it in/out.
     */
    var title: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
            // The getter reads the text back from titleView, so the fade follows what the view
            // holds.
            if (title.hasText()) {
                ViewFades.fadeIn(titleView)
            } else {
                ViewFades.fadeOut(titleView)
            }
        }

    /**
     * Set current title text size in pixels.
     */
    fun setTitleTextSize(textSize: Int): GridButton {
        // The value goes through toPX() first, so the size is set in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toPX().toFloat())
        return this
    }

    /**
     * Set main icon built from provided image resource.
     */
    fun setTitleSizeSpec(sizeSpec: Int): GridButton {
        // The density level is fixed to the default, and the scaler is read when this is called.
        return setDrawable(SizeSpec.create(sizeSpec)
            .withDensity(Scaling.DEFAULT_DENSITY_LEVEL)
            .withScaler(Scaler.current())
            .resolve())
    }

    /**
     * Set main icon based on provided drawable.
     */
    fun setDrawable(sd: Drawable): GridButton {
        // Returns this so setters can be chained.
        icon.setImageDrawable(sd)
        return this
    }
}
