package o

/**
 * Orders comparable values by their own compareTo.
 */
internal object NaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun toString(): String = "NaturalOrder"
}
