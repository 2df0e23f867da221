package o

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import java.util.concurrent.atomic.AtomicReference

class ActionUploadStorage : `access$002` {
    private var handleAutocompleteItem: CloseableCoroutineScopePlugin? = null
    private var handleEnterKeyPressed: AtomicReference<*>? = null

    override fun aD_(): aXR {
        // Throws a NullPointerException if handleAutocompleteItem was never assigned.
        return this.handleAutocompleteItem!!.aD_()
    }

    fun createInputConnection(editorInfo: EditorInfo): InputConnection? {
        // With no current view model, no input connection is offered.
        val enumerationSelectionViewModel = SessionReferences.current(this.handleEnterKeyPressed) as EnumerationSelectionViewModel?
        return if (enumerationSelectionViewModel != null) enumerationSelectionViewModel.createInputConnection(editorInfo) else null
    }

    /**
     * Input counts as inactive whenever no view model is current.
     */
    fun isInputActive(): Boolean {
        val enumerationSelectionViewModel = SessionReferences.current(this.handleEnterKeyPressed) as EnumerationSelectionViewModel?
        return enumerationSelectionViewModel != null && enumerationSelectionViewModel.isActive()
    }
}
