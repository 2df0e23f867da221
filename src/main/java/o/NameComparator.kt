package o

import java.util.Comparator

/**
 * Orders geoid models ascending by their titles.
 */
class NameComparator<T> : Comparator<T> {

    override fun compare(left: T, right: T): Int {
        // Non-GeoidModel arguments throw ClassCastException; the String.compareTo ordering is
        // case-sensitive.
        val leftLabel = (left as GeoidModel).getName().toString()
        val rightLabel = (right as GeoidModel).getName().toString()

        return leftLabel.compareTo(rightLabel)
    }
}
