package o

import androidx.fragment.app.FragmentManager

/**
 * Screen that shows dialogs: dialog fragments are added to its fragment manager.
 */
interface DialogHost {

    fun getSupportFragmentManager(): FragmentManager
}
