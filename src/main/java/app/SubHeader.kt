/*
 * A styled text view used as a section header. It can draw a divider line across its top, add
 * extra top padding for that line, and indent its text from the left. XML attributes or the
 * inflate helpers set the indent and the line. setDrawLine and the indent setter adjust padding
 * and compound drawables, and onDraw paints the line before the text.
 */
package app
import o.ResourceUtils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.dradenia.android.library.core.R

class SubHeader
@JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : StyledTextView(context, attrs, defStyleAttr) {

	companion object {

		fun inflateWithResId(context: Context?, group: ViewGroup, textId: Int): SubHeader {
			View.inflate(context, com.dradenia.android.library.core.R.layout.styled_subheader_primary, group)
			// Inflating into group appends the layout root as its last child, which is then taken
			// as the new header.
			val newInstance = group.getChildAt(group.childCount - 1) as SubHeader
			newInstance.setText(textId)
			// Setting 0 through the setter also clears any left compound drawable.
			newInstance.textLeftIndent = 0
			return newInstance
		}

		/**
		 * Static handler method for creation of subHeader according its inner text and other parameters.
		 */
		@JvmStatic
		fun inflateWithText(context: Context?, text: CharSequence?, group: ViewGroup, topLine: Boolean): SubHeader {
			// initialize basic data
			View.inflate(context, com.dradenia.android.library.core.R.layout.styled_subheader_primary, group)
			val newInstance = group.getChildAt(group.childCount - 1) as SubHeader

			newInstance.setText(text)
			if (topLine) {
				// The line is only switched on here; a false topLine leaves whatever the layout
				// attributes set.
				newInstance.setDrawLine(true)
			}

			// return new instance
			return newInstance
		}

	}

	var textLeftIndent = 0
		set(leftIndent) {
			field = leftIndent
			applyTextIndent()
		}
	private var drawLine: Boolean = false
    private var topLinePadding = 0
	private var lineInset: Int

	// define top padding
	private var topPadding: Int = 0

	// paint for drawing line
	private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

	init {
		lineInset = ResourceUtils.dimen(R.dimen.divider_side_padding)
		applyAttributes(attrs)
	}

	private fun applyAttributes(attrs: AttributeSet?) {
		// prepare line paint
		linePaint.style = Paint.Style.STROKE
		if (!isInEditMode) {
			linePaint.strokeWidth = ScreenMetrics.dp(1f)
			linePaint.color = ResourceUtils.colorAttr(R.attr.colorDivider)
		}

		if (attrs != null) {
			val a = context.obtainStyledAttributes(attrs, R.styleable.SubHeader)
			textLeftIndent = a.getDimensionPixelSize(R.styleable.SubHeader_textIndent, textLeftIndent)
			drawLine = a.getBoolean(R.styleable.SubHeader_topLine, drawLine)
			topLinePadding = a.getDimensionPixelSize(R.styleable.SubHeader_topLinePadding, topLinePadding)
			a.recycle()
		}

		// remember base top padding, the line padding is added on top of it
		topPadding = paddingTop
		setDrawLine(drawLine)
	}

	fun setDrawLine(drawLine: Boolean) {
		if (drawLine) {
			// Padding is rebuilt from the remembered base, so turning the line on and off
			// repeatedly never stacks topLinePadding.
			setPadding(paddingLeft, topPadding + topLinePadding, paddingRight, paddingBottom)
		} else {
			setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
		}
		this.drawLine = drawLine

		applyTextIndent()
	}

	private fun applyTextIndent() {
		if (textLeftIndent > 0) {
			// The indent is an empty drawable sized to textLeftIndent and placed on the left,
			// which pushes the text right. Zero or a negative value removes it.
			setCompoundDrawables(DrawableUtils.sized(IconLoader.fromResource(R.drawable.var_empty).createDrawable(), textLeftIndent), null, null, null)
		} else {
			setCompoundDrawables(null, null, null, null)
		}

		postInvalidate()
	}

	override fun onDraw(canvas: Canvas) {
		// draw top line if required
		if (drawLine) {
			// The line sits at y = topLinePadding and is inset on both sides, for example from 16
			// to 284 on a view 300 pixels wide with a 16 pixel inset.
			canvas.drawLine(lineInset.toFloat(), topLinePadding.toFloat(), getWidth() - lineInset.toFloat(), topLinePadding.toFloat(), linePaint)
		}

		// call for super method
		super.onDraw(canvas)
	}

}
