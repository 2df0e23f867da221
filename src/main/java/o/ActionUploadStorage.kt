/*
 * Answers input-connection queries through whatever EnumerationSelectionViewModel
 * SessionReferences.current yields for the held AtomicReference, with the lookup repeated on every
 * call. With no view model, createInputConnection gives null and isInputActive gives false.
 */
package o

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import java.util.concurrent.atomic.AtomicReference

class ActionUploadStorage(
    private val handleAutocompleteItem: CloseableCoroutineScopePlugin,
    private val handleEnterKeyPressed: AtomicReference<*>
) : `access$002` {

    override fun aD_(): aXR {
        // Answered by the scope this instance was made with.
        return this.handleAutocompleteItem.aD_()
    }

    fun createInputConnection(editorInfo: EditorInfo): InputConnection? {
        // A null lookup passes the nullable cast, but a value of another type would throw
        // ClassCastException.
        val enumerationSelectionViewModel = SessionReferences.current(this.handleEnterKeyPressed) as EnumerationSelectionViewModel?
        return if (enumerationSelectionViewModel != null) enumerationSelectionViewModel.createInputConnection(editorInfo) else null
    }

    fun isInputActive(): Boolean {
        // The && short-circuits, so isActive runs only on a non-null view model.
        val enumerationSelectionViewModel = SessionReferences.current(this.handleEnterKeyPressed) as EnumerationSelectionViewModel?
        return enumerationSelectionViewModel != null && enumerationSelectionViewModel.isActive()
    }
}
