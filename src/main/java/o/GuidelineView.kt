package o

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.Guideline

/** Invisible guideline of a [BaseLayout]; views align to the keyline it marks. */
class GuidelineView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null)
    : Guideline(ctx, attrs)
