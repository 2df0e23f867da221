package o

/** Enum constants read back by name. */
object EnumUtils {

    /** Constant of [type] named [name], [defValue] if there is none. */
    @JvmStatic
    fun <T : Enum<T>> parse(type: Class<T>, name: String?, defValue: T): T = IntParser.parseEnum(type, name ?: "", defValue)
}
