package o

/**
 * How a date field is written in the JSON of the map services library: as text in [pattern]
 * (e.g. "yyyy-MM-dd") when [shape] is [Type.STRING], else as a number of milliseconds.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DateFormatting(val shape: Type = Type.ANY, val pattern: String = "") {

    enum class Type {
        ANY,
        STRING,
        NUMBER
    }
}
