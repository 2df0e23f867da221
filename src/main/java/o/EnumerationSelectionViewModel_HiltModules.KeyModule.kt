package o

class EnumerationSelectionViewModel_HiltModules(
    dialogAction: (AddEditRuleDialog) -> Unit
) : ChangeStyleModeDialog(dialogAction), Defined.Element {

    /** Marker element closing the chain started by this element. */
    val end = KeyModuleBinding()

    /**
     * Holds no state and marks the end of this element's chain.
     */
    inner class KeyModuleBinding : Defined.Element
}
