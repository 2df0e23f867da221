package common

import com.dradenia.locus.core.R

/**
 * Icons shared by the app's lists.
 */
object Icons {

    /** Icon of a person who has no own picture. */
    @JvmField
    val defaultIcon: Int = R.drawable.var_user_default
}
