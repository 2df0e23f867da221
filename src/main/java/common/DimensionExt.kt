package common

import android.content.res.Resources
import android.util.TypedValue

/** Converts this value in dp to pixels on the current display. */
fun Float.toPx(): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
