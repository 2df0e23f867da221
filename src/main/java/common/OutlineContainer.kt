package common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Panel of a line style's outline settings, shown while the outline is on. */
class OutlineContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs)
