/*
 * Thin wrappers that forward autofill calls to ViewStructure and AutofillValue, so callers can set
 * a node's autofill id, type and hints, or check what kind a value is. Each method makes one
 * delegating call and keeps no state.
 */
package app

import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue

object AutofillHelper {

    /**
     * virtualFlags is passed to the platform as the virtual child id under the given parent id.
     */
    fun setId(structure: ViewStructure, id: AutofillId, virtualFlags: Int) {
        structure.setAutofillId(id, virtualFlags)
    }

    fun idOf(structure: ViewStructure): AutofillId? {
        return structure.getAutofillId()
    }

    fun setType(structure: ViewStructure, value: Int) {
        structure.setAutofillType(value)
    }

    fun setHints(structure: ViewStructure, hint: Array<String>) {
        structure.setAutofillHints(hint)
    }

    fun isText(value: AutofillValue): Boolean {
        return value.isText()
    }

    /**
     * Call isText first, because the platform getter rejects values that are not text.
     */
    fun textOf(value: AutofillValue): CharSequence? {
        return value.textValue
    }

    fun isDate(value: AutofillValue): Boolean {
        return value.isDate()
    }

    fun isList(value: AutofillValue): Boolean {
        return value.isList()
    }

    fun isToggle(value: AutofillValue): Boolean {
        return value.isToggle()
    }
}
