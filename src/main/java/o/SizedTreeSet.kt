package o

import java.util.Comparator
import java.util.TreeSet

/**
 * Class extends simple [TreeSet] with expanded method [count].
 */
class SizedTreeSet<E>(comparator: Comparator<in E>?) : TreeSet<E>(comparator) {

    /**
     * The number of elements in this set (its cardinality).
     *
     * @return the number of elements in this set (its cardinality)
     */
    fun count() : Int {
        return super.size
    }

    /**
     * The size property delegates to count(), which reads super.size, so both always report the
     * same value.
     */
    override val size: Int
        get() = count()
}
