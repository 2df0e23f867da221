package o

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.ListItemAdapter
import com.dradenia.locus.core.gis.R

/**
 * Panel for numerical values.
 * @param context given context
 * @param panelLayout layout where the panel is added
 * @param column original column instance
 * @param filters existing filters by column
 * @param isIntType true if column stores integer values
 */
abstract class NumberPanel(
        context: Context,
        panelLayout: LinearLayout,
        column: TableColumn,
        filters: HashMap<TableColumn, FilterValue>,
        isIntType: Boolean): FilterHandler {

    /**
     * Condition spinner.
     */
    private lateinit var conditionSpinner: Spinner

    /**
     * First edit text field.
     */
    private lateinit var edit1: EditText

    /**
     * Second edit text field.
     */
    private lateinit var edit2: EditText

    /**
     * Condition items.
     */
    private val items: List<ListItem>

    /**
     * Flag whether values should be integers.
     */
    private val integerOnly: Boolean

    init {
        integerOnly = isIntType

        // load item and add to content layout
        val itemView = View.inflate(context, R.layout.layer_data_table_search_dialog_number_panel, null)
        panelLayout.addView(itemView)

        // initialize view references
        conditionSpinner = itemView.findViewById<Spinner>(R.id.spinner_condition)
        edit1 = itemView.findViewById<EditText>(R.id.edit_text_1)
        edit2 = itemView.findViewById<EditText>(R.id.edit_text_2)

        // set type for edit texts
        val edits = listOf(edit1, edit2)
        for (edit in edits) {
            // Without TYPE_NUMBER_FLAG_SIGNED the keyboard offers no minus sign; the decimal flag
            // is added only for non-integer columns.
            edit.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or
                    if (integerOnly) 0 else InputType.TYPE_NUMBER_FLAG_DECIMAL)
        }

        // initialize values from original filter if available
        val filterItem = filters[column]
        // An existing filter of another type is ignored, so the panel starts empty.
        val filter: NumberFilter? = filterItem as? NumberFilter

        // initialize spinner
        var preselectedPos = 0
        // preselectedPos stays 0, the first condition, when there is no filter or its condition is
        // not found.
        items = NumberFilter.Mode.values().mapIndexed { index, od ->
            ListItem(index).also {
                it.setTitle(od.getTitleRes())
                it.setIcon(od.getIconRes())
                it.setData(od)

                if (od == filter?.getCondition()) {
                    preselectedPos = index
                }
            }
        }
        // A missing value becomes an empty string, not the text "null".
        edit1.setText((filter?.getValue1() ?: "").toString())
        edit2.setText((filter?.getValue2() ?: "").toString())
        conditionSpinner.adapter = ListItemAdapter(context, items)
        conditionSpinner.setSelection(preselectedPos)
        conditionSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // second edit field is active only for BETWEEN condition
                val condition = items[pos].getData() as? NumberFilter.Mode
                // Visibility also follows the preselected condition, because changing the
                // selection reports it through this listener.
                if (condition == NumberFilter.Mode.BETWEEN) {
                    edit2.visible()
                } else {
                    edit2.gone()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Validate data of current item.
     */
    override fun validate(): ErrorResult {
        // Both fields are parsed as decimals here, even for integer columns.
        val value1 = StringUtils.parseDouble(edit1.text.toString())
        val value2 = StringUtils.parseDouble(edit2.text.toString())
        val conditionPos = conditionSpinner.selectedItemPosition

        // Second value is required only for BETWEEN; other conditions pass with just the first
        // one.
        return if (value1 == null || (items[conditionPos].getData() == NumberFilter.Mode.BETWEEN && value2 == null)) {
            ErrorResult.create(11002, ResourceUtils.getStringRes(com.dradenia.locus.core.R.string.field_cannot_be_empty))
        } else {
            ErrorResult.success()
        }
    }

    override fun value(): FilterValue {
        // Unparsable or empty text gives a null value, which goes into the filter unchanged.
        val (val1, val2) = listOf(edit1, edit2).map {
            val txt = it.text.toString()
            if (integerOnly) StringUtils.parseInt(txt) else StringUtils.parseDouble(txt)
        }
        // Cast relies on every spinner item being a ListItem that holds a Condition, as built in
        // init.
        val condition = (conditionSpinner.selectedItem as ListItem).getData() as NumberFilter.Mode
        return NumberFilter(val1, val2, condition)
    }
}
