package o

import androidx.fragment.app.DialogFragment

/**
 * Show this dialog on [activity] under [tag] (as [Dialogs.show]).
 */
fun DialogFragment.show(activity: BaseActivity, tag: String) = Dialogs.show(this, activity, tag)
