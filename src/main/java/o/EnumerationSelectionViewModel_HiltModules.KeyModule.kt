package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.InspectorValueInfo

class EnumerationSelectionViewModel_HiltModules(
    dialogAction: (InspectorInfo) -> Unit
) : InspectorValueInfo(dialogAction), Modifier.Element {

    /** Marker element closing the chain started by this element. */
    val end = KeyModuleBinding()

    /**
     * Holds no state and marks the end of this element's chain.
     */
    inner class KeyModuleBinding : Modifier.Element
}
