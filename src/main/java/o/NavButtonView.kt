package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A button of a navigation action (ChooseIconNavDialog): its image above its title. */
class NavButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val imageView = ImageView(context)

    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(imageView)
        titleView.gravity = Gravity.CENTER
        addView(titleView)
    }

    fun setImage(image: Drawable?) {
        imageView.setImageDrawable(image)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    /** Text size of the title from the dimension [resId]. */
    fun setTextSizeRes(resId: Int) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(resId))
    }
}
