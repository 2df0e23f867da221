package common

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dradenia.locus.core.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date field of a dialog: the view `text_view_date` in [root] shows the date set and, unless
 * [readOnly], a tap on it lets the user pick another day with the system's date picker. The date
 * is in milliseconds.
 */
class DatePanel(context: Context?, root: View, readOnly: Boolean) {

    private val view: TextView = root.findViewById(R.id.text_view_date)

    private var date = 0L
    private var showTime = true
    private var showDate = true

    init {
        if (!readOnly) {
            view.setOnClickListener { pick(context ?: root.context) }
        }
    }

    /** Shows the time of day. */
    fun setShowTime(show: Boolean) {
        showTime = show
        refresh()
    }

    /** Shows the day. */
    fun setShowDate(show: Boolean) {
        showDate = show
        refresh()
    }

    /** Sets the date [date] (milliseconds). */
    fun setDate(date: Long) {
        this.date = date
        refresh()
    }

    /** The date set (milliseconds). */
    fun getDate(): Long = date

    private fun pick(context: Context) {
        val cal = Calendar.getInstance().apply { timeInMillis = date }
        DatePickerDialog(context, { _, year, month, day ->
            cal.set(year, month, day)
            setDate(cal.timeInMillis)
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun refresh() {
        val pattern = listOfNotNull(if (showDate) "yyyy-MM-dd" else null,
            if (showTime) "HH:mm" else null).joinToString(" ")
        view.text = if (pattern.isEmpty()) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(Date(date))
    }
}
