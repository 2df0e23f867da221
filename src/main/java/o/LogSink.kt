package o

/**
 * A receiver of log records that an object takes on by delegation ([LayerHelper] is one, through
 * a [LogBuffer]).
 */
interface LogSink

/** A [LogSink] that keeps its records to itself. */
class LogBuffer : LogSink
