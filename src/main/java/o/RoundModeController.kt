/*
 * A mode controller that accepts exactly one selected object and picks only that entry.
 */
package o

import com.dradenia.locus.core.R

class RoundModeController : ModeController {

    override fun checkSelection(converter: ModeSelection): ModeError? {
        when {
            // Selection type must be 1, or the user is asked to select an object; only after that
            // is the ID count checked.
            converter.selectionType() != 1 -> {
                return ModeError(12501,
                        ResourceUtils.getString(R.string.select_at_least_one_object))
            }
            converter.ids().size != 1 -> {
                return ModeError(12501, "T: Wrong number of IDs")
            }
        }
        return null
    }

    override fun pick(restart: ModeTarget, i: Int, converter: ModeSelection): Array<SelectedItem> {
        // Depends on checkSelection passing: entry 0 must exist and hold a non-null item,
        // otherwise this throws.
        return arrayOf(converter.entryAt(0).item()!!)
    }
}
