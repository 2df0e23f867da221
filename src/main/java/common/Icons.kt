package common

import com.dradenia.locus.core.R

/**
 * Icons shared by the app's lists.
 */
object Icons {

    /** Icon of a person who has no own picture. */
    @JvmField
    val defaultIcon: Int = R.drawable.var_user_default

    /** Name of the icon of hidden things (the invisible mark), as folders store their icon. */
    val CLOAKED_DIAGONAL: String
        get() = o.ResourceUtils.getDrawableName(R.drawable.ic_invisible)
}
