package o

import com.dradenia.locus.core.R

/**
 * Guidance color option.
 */
val guidanceColorPref = {

    GuidanceColorPreference(
            title = R.string.pref_guidance_color,
            summary = R.string._empty,
            defValue = RenderUtils.DEFAULT_GUIDANCE_COLOR
    )

}
