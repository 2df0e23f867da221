package o

import android.os.Parcelable as StateSource
import androidx.customview.view.AbsSavedState as SavedStateBase

/** Panel saved state. */
class PanelSavedState(superState: StateSource) : SavedStateBase(superState)
