package o

/**
 * Description of a stored record: the parameter under key 30 (the key the exporters and the
 * Wikipedia search read and write).
 */
object Descriptions {

    const val KEY = 30

    /** @return description of [record] or null when it has none */
    @JvmStatic
    fun of(record: RecordBase): String? = record.getParameter(KEY)
}
