package o

import com.dradenia.locus.core.R

/**
 * Values of the application's preferences.
 */
object Preferences {

    /**
     * The values.
     */
    val values: Values = Values()

    class Values {

        /**
         * `true` if leaving the application asks first, `false` if a second back press leaves.
         */
        val confirmExit: Boolean
            get() = AppSettings.getBoolean(ResourceUtils.getString(R.string.KEY_B_CONFIRM_EXIT),
                    ResourceUtils.getBoolean(R.bool.DEFAULT_CONFIRM_EXIT))
    }
}
