package o

/**
 * A log of a geocache ([EventData.logs]): its [id], [date], [type] ([LogTypes]), the [finder] who
 * wrote it and its [text].
 */
class LogItem(val id: Long, val date: Long, val type: Int, val finder: String, val text: String)
