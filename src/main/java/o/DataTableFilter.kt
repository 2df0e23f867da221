package o

/*
 * The filter of a layer's data table as its search dialog ([FilterDialog]) sees it, written for
 * the dialog and its panels ([NumberPanel], [app.BoolSearchPanel], [DateFilterPanel],
 * [SearchConditionRow]).
 */

/** The type of a data table column is the type of its attribute. */
typealias ColumnType = AttributeType

/** A value a column is filtered by, made by the panel of the column's type. */
interface FilterValue

/** The filter of a data table: a column and the value it is filtered by; [empty] filters nothing. */
class ColumnFilter(private val column: TableColumn?, private val value: FilterValue?) {

    /** The filtered column, null for the empty filter. */
    fun read(): TableColumn? = column

    /** The value the column is filtered by, null for the empty filter. */
    fun value(): FilterValue? = value

    companion object {
        /** The filter that filters nothing. */
        fun empty(): ColumnFilter = ColumnFilter(null, null)
    }
}

/** The data table the search dialog filters: its columns and its current filter. */
interface FilterSource {

    /** The table's columns, in the order shown. */
    fun read(): List<TableColumn>

    /** The table's current filter. */
    fun filter(): ColumnFilter

    /** Filters the table by [filter]. */
    fun read(filter: ColumnFilter)
}

/** The panel of the search dialog for one column: checks its input and makes the filter value. */
interface FilterHandler {

    /** Whether the input makes a valid value. */
    fun validate(): ErrorResult

    /** The value the input makes. */
    fun value(): FilterValue

    companion object {
        /** The handler of a column that can't be filtered: it shows nothing and its value matches any. */
        fun read(): FilterHandler = object : FilterHandler {
            override fun validate(): ErrorResult = ErrorResult.success()
            override fun value(): FilterValue = object : FilterValue {}
        }
    }
}

/**
 * The panel of an enumeration column: the value typed is the enumeration value the column must
 * equal (a text filter that matches the whole value).
 */
class EnumFilterHandler(
    context: android.content.Context,
    container: android.widget.LinearLayout,
    column: TableColumn,
    filters: HashMap<TableColumn, FilterValue>
) : FilterHandler {

    private val editText: android.widget.EditText

    init {
        val view = android.view.View.inflate(context,
            com.dradenia.locus.core.gis.R.layout.layer_data_table_search_dialog_text_panel, null)
        container.addView(view)
        view.findViewById<android.view.View>(com.dradenia.locus.core.gis.R.id.spinner_condition).gone()
        editText = view.findViewById(androidx.core.R.id.text)
        editText.setText((filters[column] as? TextFilter)?.text ?: "")
    }

    override fun validate(): ErrorResult =
        if (editText.text.isBlank()) ErrorResult.create(11002,
            ResourceUtils.getString(com.dradenia.locus.core.R.string.field_cannot_be_empty))
        else ErrorResult.success()

    override fun value(): FilterValue = TextFilter(editText.text.trim().toString(), TextFilter.Mode.MATCHES)
}

/**
 * A panel of the search dialog that makes its filter in one step ([DateFilterPanel]): its input
 * is always valid.
 */
interface FilterPanel : FilterHandler {

    fun getConfig(): PanelConfig

    fun createFilter(): FilterValue

    override fun validate(): ErrorResult = ErrorResult.success()

    override fun value(): FilterValue = createFilter()
}
