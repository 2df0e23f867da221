package o

/**
 * How the date picker of a date field (o.DateTimeEditor) is shown. Written for the build: no
 * setting of the app chooses it, so the picker shows its date fields without the calendar view.
 */
object DatePickerSettings {

    /** Whether the date picker shows its calendar view. */
    @JvmStatic
    fun isCalendarViewShown(): Boolean = false
}
