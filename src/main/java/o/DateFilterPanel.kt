/*
 * Builds a filter panel for a date condition and turns its inputs into a TimeFilter. The init
 * block inflates the layout into the parent and sets up two date-time editors. It fills a spinner
 * with every TimeFilter.Mode and restores the mode and dates of any earlier TimeFilter stored for
 * this column. The spinner's listener shows the second date only for BETWEEN. createFilter reads
 * the editors and the current spinner item, so it relies on init having set the adapter.
 */
package o

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.gis.R
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Filter panel for a filter based on a date condition.
 */
class DateFilterPanel(
    context: Context,
    parent: LinearLayout,
    filter: TableColumn,
    filterPanels: HashMap<TableColumn, FilterValue>
) : FilterPanel {

    /**
     * Holds one item per mode, in the order of TimeFilter.Mode.values(), so a spinner position
     * maps straight back to its mode.
     */
    private val items: List<SpinnerItem>

    private val spinner: Spinner
    private val fromContainer: LinearLayout
    private val dateTimeFrom: DateTimeEditor
    private val toContainer: LinearLayout
    private val dateTimeTo: DateTimeEditor

    // add panel to parent
    init {

        // The layout is inflated without a root, so it is attached only by the addView call that
        // follows.
        val view = View.inflate(
            context,
            R.layout.layer_data_table_search_dialog_date_panel, null)
        parent.addView(view)

        spinner = view.findViewById(R.id.spinner_condition)
        val inflater = LayoutInflater.from(context)

        // add default From panel
        fromContainer = view.findViewById(R.id.linear_layout_date_time_container)
        dateTimeFrom = DateTimeEditor(inflater.context, fromContainer, false)
        dateTimeFrom.setEnabled(true)
        // for second date we automatically add same layout
        toContainer = view.findViewById(R.id.linear_layout_date_time_container_2)
        dateTimeTo = DateTimeEditor(inflater.context, toContainer, false)
        dateTimeTo.setEnabled(true)

        // read item from previous filter
        val previousFilter =
            filterPanels[filter] as? TimeFilter

        // get condition and add items to spinner
        val conditions = TimeFilter.Mode.values()
        // i is both the id given to each SpinnerItem and its list position; idx stays 0, the first
        // mode, when there is no earlier filter or no mode matches.
        var i = 0
        var idx = 0
        var items = ArrayList<SpinnerItem>(conditions.size)
        for (wSearchDialogConditionDate in conditions) {
            val filterCondition = SpinnerItem(i)
            filterCondition.setTitle(wSearchDialogConditionDate.titleId())
            filterCondition.setData(wSearchDialogConditionDate)
            // With no earlier filter the right side is null, which never equals a mode.
            if (wSearchDialogConditionDate == previousFilter?.condition()) {
                idx = i
            }
            items.add(filterCondition)
            i++
        }
        this.items = items

        // get previously selected value
        val calendarFrom = Calendar.getInstance()
        val dateFrom = previousFilter?.dateFrom()
        // With no stored start date, the start becomes today at midnight: a time of 14:35 turns
        // into 00:00:00.000 on the same day.
        if (dateFrom != null) {
            calendarFrom.time = dateFrom
        } else {
            calendarFrom[Calendar.HOUR_OF_DAY] = 0
            calendarFrom[Calendar.MINUTE] = 0
            calendarFrom[Calendar.SECOND] = 0
            calendarFrom[Calendar.MILLISECOND] = 0
        }
        val calendarTo = Calendar.getInstance()
        // With no stored end date, the end defaults to the start time, so a new range starts at
        // zero length.
        val dateTo = previousFilter?.dateTo() ?: calendarFrom.time
        calendarTo.time = dateTo

        // set initial dates
        dateTimeFrom.setCalendar(calendarFrom)
        dateTimeTo.setCalendar(calendarTo)

        // configure spinner
        spinner.adapter = ListSpinnerAdapter(context, items)
        // Only this listener changes whether the second date container is visible.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val filterCondition = items[position]
                val filterType = filterCondition.getData() as TimeFilter.Mode

                // check visible layout for 'to' date
                when (filterType) {
                    TimeFilter.Mode.BETWEEN -> {
                        toContainer.show()
                        val dateFrom = Date(dateTimeFrom.getTimeInMillis())
                        val dateTo = Date(dateTimeTo.getTimeInMillis())
                        // Checked only when BETWEEN is selected. For example, a start of 10:00 and
                        // an end of 09:00 sets the end to 10:00, so the range does not start out
                        // inverted. Later edits are not checked here.
                        if (dateTo.before(dateFrom)) {
                            dateTimeTo.setTimeInMillis(dateFrom.time)
                        }
                    }
                    else -> {
                        toContainer.hide()
                    }
                }
            }

            // Keeping the current visibility is enough when nothing is selected.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // select previously used condition
        spinner.setSelection(idx)
    }

    /**
     * The panel needs no settings beyond the defaults.
     */
    override fun getConfig(): PanelConfig {
        return PanelConfig.create()
    }

    /**
     * Access to filter created based on content in panel.
     * @return filter based on parameters of this panel
     */
    override fun createFilter(): FilterValue {
        // get information
        val dateFrom = Date(dateTimeFrom.getTimeInMillis())
        // The end date is read for every mode, even when its container is hidden, so the filter
        // always carries both dates.
        val dateTo = Date(dateTimeTo.getTimeInMillis())
        // The casts hold because init fills the adapter only with SpinnerItems whose data is a
        // TimeFilter.Mode.
        val filterCondition = spinner.selectedItem as SpinnerItem
        val filterType = filterCondition.getData() as TimeFilter.Mode

        // create filter
        return TimeFilter(dateFrom, dateTo, filterType)
    }
}
