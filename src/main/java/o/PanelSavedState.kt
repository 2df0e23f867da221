package o

/** Panel saved state. */
class PanelSavedState(superState: StateSource) : SavedStateBase(superState)
