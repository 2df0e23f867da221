/*
 * Lets implementers hand out an OnBackPressedDispatcher, on top of TranslationAware.
 */
package o

import androidx.activity.OnBackPressedDispatcher

interface BackPressedOwner : TranslationAware {

    fun getOnBackPressedDispatcher(): OnBackPressedDispatcher

}
