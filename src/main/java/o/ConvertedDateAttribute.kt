package o

/** A date attribute converted by [LayerScheme.replaceDateAttributes]: a date with or without its time part. */
class ConvertedDateAttribute @JvmOverloads constructor(name: String = "", alias: String = name) : SchemeAttribute(name, alias, AttributeType.DATE) {

    var isTimeIncluded: Boolean = true
        set(value) {
            field = value
            setType(if (value) AttributeType.DATE else AttributeType.DATE_ONLY)
        }
}
