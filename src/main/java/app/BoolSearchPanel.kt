/*
 * Inflates a yes/no radio panel into the given layout and preselects one button from any
 * BoolSearchValue already stored in the map for the column. When asked for its filter value it
 * turns the current choice into a new BoolSearchValue. Validation always returns a copy of the
 * default error result.
 */
package app

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dradenia.locus.core.gis.R
import java.util.HashMap
import o.ErrorResult
import o.FilterHandler
import o.FilterValue
import o.RadioGroupHelper
import o.TableColumn

class BoolSearchPanel(
    context: Context,
    layout: LinearLayout,
    byCollection: TableColumn,
    map: HashMap<TableColumn, FilterValue>
) : FilterHandler {

    private var yesButton: RadioButton
    private var noButton: RadioButton

    override fun value(): FilterValue = checkedState()

    override fun validate(): ErrorResult = ErrorResult.DEFAULT.copy()

    init {
        val view = View.inflate(context, R.layout.layer_data_table_search_dialog_bool_panel, null)
        layout.addView(view)
        yesButton = view.findViewById(R.id.radio_button_yes)
        noButton = view.findViewById(R.id.radio_button_no)

        val isChecked = yesButton.isChecked

        // init value
        val param = map[byCollection] as? BoolSearchValue

        // set values
        val group = RadioGroupHelper().apply {
            add(yesButton)
            add(noButton)
            // Only a stored state of IS_FALSE selects "no"; a missing entry, a value of another
            // type or any other state selects "yes".
            select(if (param?.state == BoolSearchValue.State.IS_FALSE) {
                noButton
            } else {
                yesButton
            })
        }
    }

    fun checkedState(): BoolSearchValue {
        // Anything but a checked "yes" maps to IS_FALSE, including neither button being checked.
        val course = if (yesButton.isChecked) {
            BoolSearchValue.State.IS_TRUE
        } else {
            BoolSearchValue.State.IS_FALSE
        }

        return BoolSearchValue(course)
    }
}
