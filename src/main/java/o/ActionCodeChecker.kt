/*
 * Sorts integer action codes into three disjoint fixed sets; a code in none of them, such as 12,
 * fails all three checks.
 */
package o

object ActionCodeChecker {
    fun isGroupOne(code: Int): Boolean {
        return code == 2 || code == 4 || code == 9 || code == 5 || code == 13 || code == 8
    }

    fun isGroupTwo(code: Int): Boolean {
        return code == 6 || code == 0 || code == 1 || code == 7
    }

    fun isGroupThree(code: Int): Boolean {
        return code == 3 || code == 10 || code == 11
    }
}
