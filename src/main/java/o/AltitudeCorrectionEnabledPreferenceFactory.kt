/*
 * Builds the altitude correction switch once, taking its key and default from resources.
 */
package o

import com.dradenia.locus.core.R

val altitudeCorrectionEnabled by lazy {
    BooleanSettingBase(
            ResourceUtils.getString(R.string.KEY_B_ALT_CORRECTION_ENABLED),
            ResourceUtils.getBoolean(R.bool.DEFAULT_ALT_CORRECTION_ENABLED)
    )
}
